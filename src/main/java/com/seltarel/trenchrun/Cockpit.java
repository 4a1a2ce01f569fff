package com.seltarel.trenchrun;

import android.opengl.GLES20;

import com.sytevel.graphics.Material;
import com.sytevel.graphics.Mesh;
import com.sytevel.graphics.Texture;
import com.sytevel.graphics.View;
import com.sytevel.util.ResourceHelper;

/**
 * Draws the selected cockpit image as a full-screen overlay. Its textures are reloaded only when
 * the requested type differs from the last one rendered.
 */
public class Cockpit {


    /**
     * The style of cockpit.
     */
    public enum Type {
        /**
         * NONE carries no texture files and is also the fallback for unrecognised preference
         * values.
         */
        NONE("none", null, null),
        X("x", "cockpit_x.pkm", "cockpit_x_alpha.pkm"),
        M("m", "cockpit_m.pkm", "cockpit_m_alpha.pkm"),
        T("t", "cockpit_t.pkm", "cockpit_t_alpha.pkm");


        /**
         * Gets the cockpit type for the given string.
         *
         * @param string The name of the cockpit type.
         * @return The cockpit type for the given string.
         */
        public static Type getType(String string) {

            // Loop through all the values until a match is found.
            for (Type currentType : values()) {
                // equals() is called on the enum's own string, so a null argument matches nothing
                // and returns NONE.
                if (currentType.mPreferenceValue.equals(string)) {
                    return currentType;
                }
            }

            // No type found.  Use the default.
            return NONE;
        }


        private final String mPreferenceValue;
        private final String mTextureRgbFilename;
        private final String mTextureAlphaFilename;


        /**
         * Create a cockpit type.
         *
         * @param preferenceValue The value this cockpit type will correspond to in the preferences file.
         * @param textureRgbFilename The image file name that has the RGB value of this cockpit type.
         *                           If this is null, no cockpit will be drawn.
         * @param textureAlphaFilename The image file name that has the Alpha transparency value of this cockpit type.
         *                             This should be null when the RGB value is null.
         */
        private Type(String preferenceValue, String textureRgbFilename, String textureAlphaFilename) {

            this.mPreferenceValue = preferenceValue;
            this.mTextureRgbFilename = textureRgbFilename;
            this.mTextureAlphaFilename = textureAlphaFilename;
        }


        /**
         * Get the image file name for the Alpha transparency texture for this cockpit type.
         *
         * @return The image file name for the Alpha transparency texture for this cockpit type.
         */
        public String getTextureAlphaFilename() {
            return this.mTextureAlphaFilename;
        }


        /**
         * Get the image file name for the RGB texture for this cockpit type.
         *
         * @return The image file name for the RGB texture for this cockpit type.
         */
        public String getTextureRgbFilename() {
            return this.mTextureRgbFilename;
        }
    }


    private Material mMaterial;
    private Texture mTextureRgb;
    private Texture mTextureAlpha;
    private Mesh mMesh;
    /**
     * Starts as null, so the first render always reloads textures, even when the type is NONE.
     */
    private Type mTypeLastRendered;


    /**
     * Create a cockpit.
     *
     * @param resources The resources to use to load the cockpit assets.
     */
    public Cockpit(ResourceHelper resources) {

        // Create the textures.
        this.mTextureRgb = new Texture(resources, new String[]{Type.NONE.getTextureRgbFilename()},
                false, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
        // Both textures are created with NONE's file names, which are null. Real images are only
        // loaded by the first render that asks for a cockpit.
        this.mTextureAlpha = new Texture(resources, new String[]{Type.NONE.getTextureAlphaFilename()},
                false, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_NEAREST, GLES20.GL_NEAREST);

        // Create the material that will hold the textures.
        this.mMaterial = new Material(resources, "cockpit_vertex.glsl", "cockpit_fragment.glsl");
        this.mMaterial.addTexture(this.mTextureRgb, "u_TextureRgb");
        this.mMaterial.addTexture(this.mTextureAlpha, "u_TextureAlpha");

        // Now create the mesh to display the textures.
        this.mMesh = new Mesh(resources,
                4, 0, 2, 0,
                new float[] {
                        // Position                     // UV
                        -1.0f, -1.0f,  1.0f, 1.0f,      0.0f, 1.0f,
                        1.0f, -1.0f,  1.0f, 1.0f,       1.0f, 1.0f,
                        -1.0f,  1.0f,  1.0f, 1.0f,      0.0f, 0.0f,
                        1.0f,  1.0f,  1.0f, 1.0f,       1.0f, 0.0f,
                });
        // The quad spans -1..1 in X and Y at Z = 1 and W = 1, drawn as a four-vertex triangle
        // strip. V runs from 1 at the bottom to 0 at the top, so the image's first row lands at
        // the top.
        this.mMesh.setMaterial(this.mMaterial);
    }


    /**
     * Render the cockpit.
     *
     * @param resources The resources to use.
     * @param view The view to use.
     * @param currentCockpitType The current optional cockpit type.
     */
    void render(ResourceHelper resources, View view, Type currentCockpitType) {

        // If needed, change the cockpit textures.
        if (currentCockpitType != this.mTypeLastRendered) {

            // First we forget the old textures.
            this.mMaterial.removeAllTextures();
            // The material drops its texture bindings before the textures are unloaded. The same
            // Texture objects are then reloaded, re-added and handed back to the mesh.
            this.mTextureRgb.unload();
            this.mTextureAlpha.unload();

            // Now we load the new textures.
            this.mTextureRgb.load(resources, new String[]{currentCockpitType.getTextureRgbFilename()});
            this.mTextureAlpha.load(resources, new String[]{currentCockpitType.getTextureAlphaFilename()});

            // And notify the material and mesh to use the new textures.
            this.mMaterial.addTexture(this.mTextureRgb, "u_TextureRgb");
            this.mMaterial.addTexture(this.mTextureAlpha, "u_TextureAlpha");
            this.mMesh.setMaterial(this.mMaterial);
        }

        // NONE draws nothing, but its type is still recorded below so switching back to a cockpit
        // triggers a reload.
        if (currentCockpitType != Type.NONE ) {

            // Change the aspect ratio if need be so the mesh doesn't look stretched.
            float viewportWidth = view.getViewportWidth();
            float viewportHeight = view.getViewportHeight();
            // The longer axis fits the screen and the shorter axis is stretched past it, so the
            // square image keeps its proportions and is cropped. For example, 1920x1080 scales Y
            // by about 1.78.
            if ( viewportWidth > viewportHeight ) {
                // The viewport is wider than the mesh.
                this.mMesh.setToScale(1.0f, viewportWidth / viewportHeight, 1.0f);
            }
            else {
                // The viewport is taller than the mesh.
                this.mMesh.setToScale(viewportHeight / viewportWidth, 1.0f, 1.0f);
            }

            // Setup the mesh for rendering.
            this.mMesh.setRenderState(view);

            // Finally draw it.
            this.mMesh.render(GLES20.GL_TRIANGLE_STRIP);
        }

        // Note the type so we know if we have to change the textures next time.
        this.mTypeLastRendered = currentCockpitType;
    }
}
