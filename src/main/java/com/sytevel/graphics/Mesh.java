/*
 * Holds one mesh's interleaved vertex data, and optionally 16-bit indices, in direct native-order
 * buffers, and draws it through GLES20. Both main constructors work out the byte offset of each of
 * the four attribute streams (position, normal, texcoord, color) and a shared stride. Only the
 * serialized-data constructor also uploads the data into GPU buffer objects. setMaterial must come
 * before bind, render or restoreGLResources: it builds shader defines from the dequantization
 * scale and offset and caches the material's uniform and attribute locations. render then uses
 * indexed GPU drawing when both buffer handles are nonzero, and client-side arrays with
 * glDrawArrays otherwise.
 */
package com.sytevel.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.sytevel.math.MathUtil;
import com.sytevel.util.ResourceHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Mesh {
	private static final String TAG = Mesh.class.getSimpleName();
	
	/**
	 * Model matrix, set to identity by the constructors; the transform methods change it, and
	 * setRenderState reads it.
	 */
	private float mMMatrix[] = new float[16];
	/**
	 * Scratch matrices, rebuilt on each setRenderState call from the view, the projection and
	 * mMMatrix.
	 */
	private float mMVMatrix[] = new float[16];
	private float mMVPMatrix[] = new float[16];
	
	private Material mMaterial;
	private ByteBuffer mVertexBuffer;
	private ShortBuffer mIndexBuffer;
	
	/**
	 * GL component type of each stream as given by getStreamGLType; 0 means the stream is absent,
	 * and bind and unbind then skip it.
	 */
	private int mPositionType = 0;
	private int mNormalType = 0;
	private int mTexCoordType = 0;
	private int mColorType = 0;
	
	private int mPositionComponents;
	private int mNormalComponents;
	private int mTexCoordComponents;
	private int mColorComponents;
	
	/**
	 * Byte offsets of each stream within one vertex, and the byte distance between vertices,
	 * filled by calculateVertexDataOffsetsAndStride.
	 */
	private int mPositionOffset;
	private int mNormalOffset;
	private int mTexCoordOffset;
	private int mColorOffset;
	private int mVertexDataStride;
	
	/**
	 * GL buffer object names; 0 means no GPU buffer, and the mesh is only drawn from GPU buffers
	 * when both are above zero.
	 */
	private int mVertexBufferHandle;
	private int mIndexBufferHandle;
	
	// The locations of common uniforms.
    private int mModelMatrixUniformLocation;
    private int mModelViewMatrixUniformLocation;
    private int mModelViewProjectionMatrixUniformLocation;

    // The locations of common vertex attributes.
    private int mPositionAttributeLocation;
    private int mNormalAttributeLocation;
    private int mTexCoordAttributeLocation;
    private int mColorAttributeLocation;
    
    // Transform scales and offsets for dequantization.
    private float[] mPositionTransformScale;
    private float[] mPositionTransformOffset;
    private float[] mTexCoordTransformScale;
    private float[] mTexCoordTransformOffset;

    /**
     * Builds a non-indexed, float-only mesh from interleaved floats; a component count of 0 marks
     * a stream as absent. No index buffer is created, so createBuffers returns early and this mesh
     * always draws through the client-side path with glDrawArrays.
     */
    public Mesh(ResourceHelper resourceHelper, int positionComponents, int normalComponents, int texCoordComponents, int colorComponents, float[] vertexData) {
    	MeshStreamType positionStreamType = positionComponents>0 ? MeshStreamType.FLOAT : MeshStreamType.NONE;
    	MeshStreamType normalStreamType = normalComponents>0 ? MeshStreamType.FLOAT : MeshStreamType.NONE;
    	MeshStreamType texCoordStreamType = texCoordComponents>0 ? MeshStreamType.FLOAT : MeshStreamType.NONE;
    	MeshStreamType colorStreamType = colorComponents>0 ? MeshStreamType.FLOAT : MeshStreamType.NONE;
    	
    	mPositionType = getStreamGLType(positionStreamType);
    	mNormalType = getStreamGLType(normalStreamType);
    	mTexCoordType = getStreamGLType(texCoordStreamType);
    	mColorType = getStreamGLType(colorStreamType);
    	
    	mPositionComponents = positionComponents;
    	mNormalComponents = normalComponents;
    	mTexCoordComponents = texCoordComponents;
    	mColorComponents = colorComponents;
    	
    	calculateVertexDataOffsetsAndStride(positionStreamType, normalStreamType, texCoordStreamType, colorStreamType);
    	
    	// Capacity is in bytes: the float count times the FLOAT size.
    	mVertexBuffer = ByteBuffer.allocateDirect(vertexData.length * MeshStreamType.getSize(MeshStreamType.FLOAT)).order(ByteOrder.nativeOrder());
    	// The float view has its own position, so mVertexBuffer itself stays at position 0 after
    	// this put.
    	mVertexBuffer.asFloatBuffer().put(vertexData);
    	
    	mPositionTransformScale = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        mPositionTransformOffset = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    	
        mTexCoordTransformScale = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        mTexCoordTransformOffset = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        
        Matrix.setIdentityM(mMMatrix, 0);
        
        resourceHelper.addMesh(this);
    }
	
	/**
	 * Builds an indexed mesh from serialized data whose streams may use integer types, and uploads
	 * vertices and indices to the GPU right away, so a GL context must be current here.
	 */
	public Mesh(ResourceHelper resourceHelper, MeshSerializable meshSerializable) {		
		MeshSerializable.StreamInfo positionInfo = meshSerializable.getPositionInfo();
		MeshSerializable.StreamInfo normalInfo = meshSerializable.getNormalInfo();
		MeshSerializable.StreamInfo texCoordInfo = meshSerializable.getTexCoordInfo();
		MeshSerializable.StreamInfo colorInfo = meshSerializable.getColorInfo();
		
		mPositionType = getStreamGLType(positionInfo.mType);
		mNormalType = getStreamGLType(normalInfo.mType);
		mTexCoordType = getStreamGLType(texCoordInfo.mType);
		mColorType = getStreamGLType(colorInfo.mType);
		
		mPositionComponents = positionInfo.mComponents;
    	mNormalComponents = normalInfo.mComponents;
    	mTexCoordComponents = texCoordInfo.mComponents;
    	mColorComponents = colorInfo.mComponents;
    	
    	// Layout is computed from the serialized stream types, so integer streams get byte sizes
    	// smaller than floats.
    	calculateVertexDataOffsetsAndStride(positionInfo.mType, normalInfo.mType, texCoordInfo.mType, colorInfo.mType);
		
		byte[] vertexData = meshSerializable.getVertexData();
		mVertexBuffer = ByteBuffer.allocateDirect(vertexData.length).order(ByteOrder.nativeOrder());
		mVertexBuffer.put(vertexData);
		// Rewinds after the bulk put so later reads start at the first vertex byte.
		mVertexBuffer.position(0);
		
		short[] indexData = meshSerializable.getIndexData();
		// Two bytes per index; asShortBuffer makes limit() count indices, which render passes to
		// glDrawElements.
		mIndexBuffer = ByteBuffer.allocateDirect(2 * indexData.length).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndexBuffer.put(indexData);
		mIndexBuffer.position(0);
		
		// Both buffers must be filled before this call, because createBuffers does nothing while
		// either is null.
		createBuffers();
		
		// These arrays come straight from the stream info; if either is null, setMaterial emits no
		// define for that stream.
		mPositionTransformScale = positionInfo.mScale;
		mPositionTransformOffset = positionInfo.mOffset;
		mTexCoordTransformScale = texCoordInfo.mScale;
		mTexCoordTransformOffset = texCoordInfo.mOffset;
		
        Matrix.setIdentityM(mMMatrix, 0);
        
        resourceHelper.addMesh(this);
    }
	
	public Mesh(ResourceHelper resourceHelper, String fileName) {		
		this(resourceHelper, resourceHelper.loadMeshSerializable(fileName));
    }
	
	/**
	 * Lays the streams out in a fixed order (position, normal, texcoord, color), each one starting
	 * where the previous one ended after the running total passes through alignup with 4. A stream
	 * with 0 components adds nothing. For example, 3 position, 3 normal and 2 texcoord floats with
	 * no color, at 4 bytes each, give offsets 0, 12, 24 and 32 and a stride of 32, with no sum
	 * needing padding.
	 */
	private void calculateVertexDataOffsetsAndStride(MeshStreamType positionStreamType, MeshStreamType normalStreamType, 
			MeshStreamType texCoordStreamType, MeshStreamType colorStreamType) {
    	mVertexDataStride = 0;
    	mPositionOffset = mVertexDataStride;
    	mVertexDataStride += mPositionComponents * MeshStreamType.getSize(positionStreamType);
    	mVertexDataStride = MathUtil.alignup(mVertexDataStride, 4);
    	
    	mNormalOffset = mVertexDataStride;
    	mVertexDataStride += mNormalComponents * MeshStreamType.getSize(normalStreamType);
    	mVertexDataStride = MathUtil.alignup(mVertexDataStride, 4);
    	
    	mTexCoordOffset = mVertexDataStride;
    	mVertexDataStride += mTexCoordComponents * MeshStreamType.getSize(texCoordStreamType);
    	mVertexDataStride = MathUtil.alignup(mVertexDataStride, 4);
    	
    	mColorOffset = mVertexDataStride;
    	mVertexDataStride += mColorComponents * MeshStreamType.getSize(colorStreamType);    	
    	mVertexDataStride = MathUtil.alignup(mVertexDataStride, 4);
    }
	
	/**
	 * @param buff Buffer to send to the GPU.
     * @param size Number of bytes each element in the buffer uses.
     * @param targetType Type of buffer on the GPU.
     * @param usage How the buffer will be used on the GPU.
     * @return The ID associated with the buffer.
	 */
	private static int createBuffer(Buffer buff, int size, int targetType, int usage) {
		int[] id = new int[1];
		
		GLES20.glGenBuffers(1, id, 0);		
		if (id[0] != 0) {
			// glBufferData reads from the buffer's current position, so it is rewound first to
			// send everything.
			buff.position(0);
            GLES20.glBindBuffer(targetType, id[0]);
            GLES20.glBufferData(targetType, buff.limit() * size, buff, usage);
            // Leaves the target unbound so the upload does not change the binding state seen by
            // later draws.
            GLES20.glBindBuffer(targetType, 0); // unbind		            
        } else {
        	Log.d(TAG, "glGenBuffers failed");
        }
		
		return id[0];
	}
	
	/**
	 * Maps a stream type to its GL enum; NONE and any unlisted type map to 0, the value the rest
	 * of the class treats as "no stream".
	 */
	private int getStreamGLType(MeshStreamType streamType) {
        int type = 0;

        switch (streamType) {
        case BYTE:
            type = GLES20.GL_BYTE;
            break;
        case UNSIGNED_BYTE:
            type = GLES20.GL_UNSIGNED_BYTE;
            break;
        case SHORT:
            type = GLES20.GL_SHORT;
            break;
        case UNSIGNED_SHORT:
            type = GLES20.GL_UNSIGNED_SHORT;
            break;
        case INT:
            type = GLES20.GL_INT;
            break;
        case UNSIGNED_INT:
            type = GLES20.GL_UNSIGNED_INT;
            break;
        case FLOAT:
            type = GLES20.GL_FLOAT;
            break;
        case NONE:
            // Fall through;
        default:
            break;
        }

        return type;
    }
	
	/**
	 * Points each present stream at its attribute location and enables it. A location of -1 means
	 * the shader lacks that input and the stream is skipped. Non-float types are passed as
	 * normalized, so integer data reaches the shader scaled into the unit range before the decode
	 * defines apply.
	 */
	public void bind() {
		if (mVertexBufferHandle > 0 && mIndexBufferHandle > 0) {	
			// GPU path: both buffers stay bound, and the last argument of each
			// glVertexAttribPointer is a byte offset into the bound array buffer.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferHandle);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferHandle);
            
            if (mPositionType != 0 && mPositionAttributeLocation != -1) {
                GLES20.glVertexAttribPointer(mPositionAttributeLocation, mPositionComponents, mPositionType,
                                       mPositionType != GLES20.GL_FLOAT, mVertexDataStride, mPositionOffset);
                GLES20.glEnableVertexAttribArray(mPositionAttributeLocation);
            }
            
            if (mNormalType != 0 && mNormalAttributeLocation != -1) {
                GLES20.glVertexAttribPointer(mNormalAttributeLocation, mNormalComponents, mNormalType,
                                       mNormalType != GLES20.GL_FLOAT, mVertexDataStride, mNormalOffset);
                GLES20.glEnableVertexAttribArray(mNormalAttributeLocation);
            }
            
            if (mTexCoordType != 0 && mTexCoordAttributeLocation != -1) {
                GLES20.glVertexAttribPointer(mTexCoordAttributeLocation, mTexCoordComponents, mTexCoordType,
                                       mTexCoordType != GLES20.GL_FLOAT, mVertexDataStride, mTexCoordOffset);
                GLES20.glEnableVertexAttribArray(mTexCoordAttributeLocation);
            }
            
            if (mColorType != 0 && mColorAttributeLocation != -1) {
                GLES20.glVertexAttribPointer(mColorAttributeLocation, mColorComponents, mColorType,
                                       mColorType != GLES20.GL_FLOAT, mVertexDataStride, mColorOffset);
                GLES20.glEnableVertexAttribArray(mColorAttributeLocation);
            }
		} else {
			if (mPositionType != 0 && mPositionAttributeLocation != -1) {
				// Client path: the buffer's position is moved to the stream's offset, so the
				// pointer starts at that attribute; the stride then steps from vertex to vertex.
				// The position is left at the last stream set.
				mVertexBuffer.position(mPositionOffset);
                GLES20.glVertexAttribPointer(mPositionAttributeLocation, mPositionComponents, mPositionType,
                		mPositionType != GLES20.GL_FLOAT, mVertexDataStride, mVertexBuffer);
                GLES20.glEnableVertexAttribArray(mPositionAttributeLocation);
            }
            
            if (mNormalType != 0 && mNormalAttributeLocation != -1) {
                mVertexBuffer.position(mNormalOffset);
                GLES20.glVertexAttribPointer(mNormalAttributeLocation, mNormalComponents, mNormalType,
                                       mNormalType != GLES20.GL_FLOAT, mVertexDataStride, mVertexBuffer);
                GLES20.glEnableVertexAttribArray(mNormalAttributeLocation);
            }
            
            if (mTexCoordType != 0 && mTexCoordAttributeLocation != -1) {
            	mVertexBuffer.position(mTexCoordOffset);
                GLES20.glVertexAttribPointer(mTexCoordAttributeLocation, mTexCoordComponents, mTexCoordType,
                                       mTexCoordType != GLES20.GL_FLOAT, mVertexDataStride, mVertexBuffer);
                GLES20.glEnableVertexAttribArray(mTexCoordAttributeLocation);
            }
            
            if (mColorType != 0 && mColorAttributeLocation != -1) {
            	mVertexBuffer.position(mColorOffset);
                GLES20.glVertexAttribPointer(mColorAttributeLocation, mColorComponents, mColorType,
                                       mColorType != GLES20.GL_FLOAT, mVertexDataStride, mVertexBuffer);
                GLES20.glEnableVertexAttribArray(mColorAttributeLocation);
            }
		}
	}
	
	/**
	 * Needs both CPU-side buffers; meshes from the float-array constructor have no index buffer,
	 * so this returns without creating anything.
	 */
	public void createBuffers() {
		if (mVertexBuffer == null || mIndexBuffer == null) {
            return;
        }
		
		mVertexBufferHandle = createBuffer(mVertexBuffer, 1, GLES20.GL_ARRAY_BUFFER, GLES20.GL_STATIC_DRAW);
		mIndexBufferHandle = createBuffer(mIndexBuffer, 2, GLES20.GL_ELEMENT_ARRAY_BUFFER, GLES20.GL_STATIC_DRAW);
	}
	
	/**
	 * glDeleteBuffers ignores a name of 0, so calling this with no buffers is harmless. Zeroing
	 * the handles switches later bind and render calls to the client-array path.
	 */
	public void destroyBuffers() {
		int[] vbos = new int[2];
		vbos[0] = mVertexBufferHandle;
		vbos[1] = mIndexBufferHandle;
		GLES20.glDeleteBuffers(2, vbos, 0);
		
		mVertexBufferHandle = 0;
		mIndexBufferHandle = 0;
	}
	
	/**
	 * Binds, draws and unbinds in one call.
	 */
	public void render(int primitiveType) {
		render(primitiveType, true, true);
	}
	
	/**
	 * The flags let a caller bind once, issue several draws and unbind once; with bind false the
	 * caller must have bound this mesh already.
	 */
	public void render(int primitiveType, boolean bind, boolean unbind) {		
		if (bind) {
			bind();
		}
		
		if (mVertexBufferHandle > 0 && mIndexBufferHandle > 0) {
			// Draws all indices, starting at byte 0 of the bound element buffer.
			GLES20.glDrawElements(primitiveType, mIndexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, 0);
        } else {
        	// Vertex count is buffer bytes divided by stride bytes; for example, 60 bytes at a
        	// 20-byte stride (3 position plus 2 texcoord floats) draws 3 vertices.
        	GLES20.glDrawArrays(primitiveType, 0, mVertexBuffer.limit() / mVertexDataStride);
        }
		
		if (unbind) {
			unbind();
		}
	}
	
	/**
	 * Re-uploads the buffers and re-reads locations, for use once a new GL context exists; it
	 * needs a material set, since the locations come from it.
	 */
	public void restoreGLResources() {
        createBuffers();
        
        // Restore cached locations.
        cacheUniformAndAttributeLocations();
    }
	
	/**
	 * Post-multiplies the current model matrix, so the transform applied last acts first on the
	 * vertices.
	 */
	public void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(mMMatrix, 0, angle, x, y, z);
	}
	
	public void scale(float sx, float sy, float sz) {
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
	}
	
	/**
	 * Keeps a reference to the caller's array, so later rotate, scale or translate calls change
	 * that array in place.
	 */
	public void setCustomMatrix(float[] customMatrix) {
		mMMatrix = customMatrix;
	}
	
	/**
	 * Must run before the mesh is bound: it compiles the shader with defines and then caches
	 * locations from it.
	 */
	public void setMaterial(Material material) {
		 mMaterial = material;
		 
		 // Set the correct defines required to process decoding on the GPU.
	     // This tells the shader how to decode the vertex attributes during
	     // rendering. The same shader is used for multiple meshes that have
	     // different values for scaling and offsets.
	     // No defines should be needed for normal decoding since normals are
	     // same visual range.
	     String defines = "";
	      
	     // For 1 or 2 components, scale and offset are packed together into one vec4. For 3, they
	     // go into separate vec4s whose w is 1 for scale and 0 for offset. For 4, all values come
	     // from the arrays. Any other count emits nothing. With the float constructor's defaults
	     // and 3 components, this yields "#define POSITION_DECODE_SCALE vec4( 1.0,1.0,1.0, 1 )"
	     // and an offset vec4 of zeros. The arrays must hold at least as many entries as there are
	     // components.
	     if (mPositionTransformScale != null && mPositionTransformOffset != null) {
	            // We should only need to decode in the VS
	    	    switch (mPositionComponents) {
	    	    case 1:
	    	    	defines = "#define POSITION_DECODE_SCALE_OFFSET vec4("
	                        + mPositionTransformScale[0] + ","
	                        + mPositionTransformOffset[0] + ", 0, 0 )\n";
	    	    	break;
	    	    case 2:
	    	    	defines = "#define POSITION_DECODE_SCALE_OFFSET vec4("
	                        + mPositionTransformScale[0] + ","
	                        + mPositionTransformScale[1] + ","
	                        + mPositionTransformOffset[0] + ","
	                        + mPositionTransformOffset[1] + ")\n";
	    	    	break;
	    	    case 3:
	    	    	defines = "#define POSITION_DECODE_SCALE vec4( "
	                        + mPositionTransformScale[0] + "," + mPositionTransformScale[1]
	                        + "," + mPositionTransformScale[2] + ", 1 )\n";
	    	    	
	    	    	defines +=
		                        "#define POSITION_DECODE_OFFSET vec4( "
		                        + mPositionTransformOffset[0] + ","
		                        + mPositionTransformOffset[1] + ","
		                        + mPositionTransformOffset[2] + ", 0 )\n";
	                break;
	    	    case 4:
	    	    	defines = "#define POSITION_DECODE_SCALE vec4( "
	                        + mPositionTransformScale[0] + "," + mPositionTransformScale[1]
	                        + "," + mPositionTransformScale[2] + "," + mPositionTransformScale[3] + ")\n";
	    	    	defines +=
		                        "#define POSITION_DECODE_OFFSET vec4( "
		                        + mPositionTransformOffset[0] + ","
		                        + mPositionTransformOffset[1] + ","
		                        + mPositionTransformOffset[2] + ","
		                        + mPositionTransformOffset[3] + ")\n";
	                break;
	            default:
	                break;
	        	}
	        }
	      
         // Appends to the position defines rather than replacing them, so one string carries both
         // streams.
         if (mTexCoordTransformScale != null && mTexCoordTransformOffset != null) {
                // We should only need to decode in the VS
                switch (mTexCoordComponents) {
    	    	    case 1:
    	    	    	defines += "#define TEXCOORD_DECODE_SCALE_OFFSET vec4("
                                + mTexCoordTransformScale[0] + ","
                                + mTexCoordTransformOffset[0] + ", 0, 0 )\n";
    	    	    	break;
    	    	    case 2:
    	    	    	defines += "#define TEXCOORD_DECODE_SCALE_OFFSET vec4("
                                + mTexCoordTransformScale[0] + ","
                                + mTexCoordTransformScale[1] + ","
                                + mTexCoordTransformOffset[0] + ","
                                + mTexCoordTransformOffset[1] + ")\n";
    	    	    	break;
    	    	    case 3:
    	    	    	defines += "#define TEXCOORD_DECODE_SCALE vec4( "
                                + mTexCoordTransformScale[0] + "," + mTexCoordTransformScale[1]
                                + "," + mTexCoordTransformScale[2] + ", 1 )\n";
    	    	    	defines +=
    		                        "#define TEXCOORD_DECODE_OFFSET vec4( "
    		                        + mTexCoordTransformOffset[0] + ","
    		                        + mTexCoordTransformOffset[1] + ","
    		                        + mTexCoordTransformOffset[2] + ", 0 )\n";
    	                break;
    	    	    case 4:
    	    	    	defines += "#define TEXCOORD_DECODE_SCALE vec4( "
                                + mTexCoordTransformScale[0] + "," + mTexCoordTransformScale[1]
                                + "," + mTexCoordTransformScale[2] + "," + mTexCoordTransformScale[3] + ")\n";
    	    	    	defines +=
    		                        "#define TEXCOORD_DECODE_OFFSET vec4( "
    		                        + mTexCoordTransformOffset[0] + ","
    		                        + mTexCoordTransformOffset[1] + ","
    		                        + mTexCoordTransformOffset[2] + ","
    		                        + mTexCoordTransformOffset[3] + ")\n";
    	                break;
                default:
                    break;
                }
            }
         
         // setupShader comes first so that the locations cached next come from the shader built
         // with these defines.
         mMaterial.setupShader(defines, "");
 
         // Call function to cache the uniform and attribute locations.
         cacheUniformAndAttributeLocations();
	}
	
	/**
	 * Also applies the material's own render state.
	 */
	public void setRenderState(View view) {
		setRenderState(view, true);
	}
	
	/**
	 * @param view
	 * @param setMaterialRenderState true : set material render state<p>false: not set</p>
	 */
	public void setRenderState(View view, boolean setMaterialRenderState) {
		// Does nothing at all until a material is set.
		if (mMaterial != null) {
			if (setMaterialRenderState) {
				mMaterial.setRenderState();
			}
			
			// Set Model * View * Projection matrices. Only update uniforms in the
	        // shader that the the user of the mesh explicitly bound.
			Matrix.multiplyMM(mMVMatrix, 0, view.getViewMatrix(), 0, mMMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, view.getProjectionMatrix(), 0, mMVMatrix, 0);
			
			if (mModelMatrixUniformLocation != -1) {
				GLES20.glUniformMatrix4fv(mModelMatrixUniformLocation, 1, false, mMMatrix, 0);
	        }
			
			if (mModelViewMatrixUniformLocation != -1) {
				GLES20.glUniformMatrix4fv(mModelViewMatrixUniformLocation, 1, false, mMVMatrix, 0);
	        }
			
			if (mModelViewProjectionMatrixUniformLocation != -1) {
				GLES20.glUniformMatrix4fv(mModelViewProjectionMatrixUniformLocation, 1, false, mMVPMatrix, 0);
	        }
		}
	}
	
	/**
	 * The setTo methods reset to identity first, dropping any earlier transform, unlike rotate,
	 * scale and translate, which accumulate.
	 */
	public void setToRotate(float angle, float x, float y, float z) {		
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.rotateM(mMMatrix, 0, angle, x, y, z);
	}
	
	public void setToScale(float sx, float sy, float sz) {		
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.scaleM(mMMatrix, 0, sx, sy, sz);
	}
	
	public void setToTranslate(float tx, float ty, float tz) {		
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
	}
	
	public void translate(float tx, float ty, float tz) {		
		Matrix.translateM(mMMatrix, 0, tx, ty, tz);
	}
	
	/**
	 * Releases the buffer bindings only on the GPU path, but disables the attribute arrays under
	 * the same conditions bind used to enable them.
	 */
	public void unbind() {
		if (mVertexBufferHandle > 0 && mIndexBufferHandle > 0) {				
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
		
		if (mPositionType != 0 && mPositionAttributeLocation != -1) {
            GLES20.glDisableVertexAttribArray(mPositionAttributeLocation);
        }
        if (mNormalType != 0 && mNormalAttributeLocation != -1) {
            GLES20.glDisableVertexAttribArray(mNormalAttributeLocation);
        }
        if (mTexCoordType != 0 && mTexCoordAttributeLocation != -1) {
            GLES20.glDisableVertexAttribArray(mTexCoordAttributeLocation);
        }
        if (mColorType != 0 && mColorAttributeLocation != -1) {
            GLES20.glDisableVertexAttribArray(mColorAttributeLocation);
        }
	}
	
	/**
	 * Reads every location from the current material, so it needs mMaterial set and its shader
	 * already built; until this runs, all locations hold 0 rather than -1.
	 */
	private void cacheUniformAndAttributeLocations() {
		mModelMatrixUniformLocation = mMaterial.getModelMatrixUniformLocation();
        mModelViewMatrixUniformLocation = mMaterial.getModelViewMatrixUniformLocation();
        mModelViewProjectionMatrixUniformLocation = mMaterial.getModelViewProjectionMatrixUniformLocation();
        
        mPositionAttributeLocation = mMaterial.getPositionAttributeLocation();
        mNormalAttributeLocation = mMaterial.getNormalAttributeLocation();
        mTexCoordAttributeLocation = mMaterial.getTexCoordAttributeLocation();
        mColorAttributeLocation = mMaterial.getColorAttributeLocation();
	}
}
