/*
 * Stand-in for the GPU behind android.opengl.GLES20 under Robolectric, where GL calls answer
 * nothing. It answers as an OpenGL ES 2.0 device with a shader compiler: fresh names from glGen*
 * and glCreate*, compile and link status true, uniform and attribute locations for the names that
 * the linked program's sources declare (-1 for others). It keeps the sources passed to
 * glShaderSource, the uniform values set on each program, and a record of each draw call. Nothing
 * is drawn. Its state is static: whoever uses it calls reset() first.
 */
package com.seltarel.trenchrun.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(GLES20.class)
public class HostGLES20 {
    private static final Pattern DECLARATION =
            Pattern.compile("\\b(uniform|attribute)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)\\s*;");

    /** One draw call, with the state it was made in. */
    public static final class Draw {
        public final int program;
        public final String vertexSource;
        public final Map<String, float[]> uniforms;
        public final int[] textures;
        public final int arrayBuffer;

        Draw(Program program, int[] textures, int arrayBuffer) {
            this.program = program.mName;
            this.vertexSource = program.mVertexSource;
            this.uniforms = new HashMap<String, float[]>(program.mValues);
            this.textures = textures.clone();
            this.arrayBuffer = arrayBuffer;
        }
    }

    private static final class Program {
        final int mName;
        final List<Integer> mShaders = new ArrayList<Integer>();
        String mVertexSource;
        String mFragmentSource;
        final List<String> mUniforms = new ArrayList<String>();
        final List<String> mAttributes = new ArrayList<String>();
        final Map<String, float[]> mValues = new HashMap<String, float[]>();

        Program(int name) {
            mName = name;
        }
    }

    private static int sNextName;
    private static boolean sShaderCompiler;
    private static Map<Integer, Integer> sShaderTypes;
    private static Map<Integer, String> sShaderSources;
    private static Map<Integer, Program> sPrograms;
    private static List<Program> sLinked;
    private static Program sProgram;
    private static int sActiveTexture;
    private static int[] sTextures;
    private static int sArrayBuffer;
    private static List<Draw> sDraws;

    static {
        reset();
    }

    public static void reset() {
        sNextName = 0;
        sShaderCompiler = true;
        sShaderTypes = new HashMap<Integer, Integer>();
        sShaderSources = new HashMap<Integer, String>();
        sPrograms = new HashMap<Integer, Program>();
        sLinked = new ArrayList<Program>();
        sProgram = null;
        sActiveTexture = 0;
        sTextures = new int[8];
        sArrayBuffer = 0;
        sDraws = new ArrayList<Draw>();
    }

    /** A device without a shader compiler answers false to GL_SHADER_COMPILER. */
    public static void setShaderCompiler(boolean shaderCompiler) {
        sShaderCompiler = shaderCompiler;
    }

    public static List<Draw> draws() {
        return sDraws;
    }

    public static void clearDraws() {
        sDraws = new ArrayList<Draw>();
    }

    /** @return {vertex source, fragment source} of each program linked, in order. */
    public static List<String[]> linkedSources() {
        final List<String[]> sources = new ArrayList<String[]>();
        for (Program program : sLinked) {
            sources.add(new String[]{program.mVertexSource, program.mFragmentSource});
        }
        return sources;
    }

    private static void generate(int n, int[] names, int offset) {
        for (int i = 0; i < n; ++i) {
            // One counter serves textures, buffers, shaders and programs alike, whereas real GL
            // keeps textures and buffers in separate namespaces.
            names[offset + i] = ++sNextName;
        }
    }

    @Implementation
    protected static void glGetBooleanv(int pname, boolean[] params, int offset) {
        // Any pname other than GL_SHADER_COMPILER reads false here; real GL answers each one.
        params[offset] = pname == GLES20.GL_SHADER_COMPILER && sShaderCompiler;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        generate(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(n, buffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        sShaderTypes.put(++sNextName, type);
        return sNextName;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sShaderSources.put(shader, source);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every pname reads GL_TRUE and nothing is compiled, so even GL_INFO_LOG_LENGTH gives 1.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static int glCreateProgram() {
        sPrograms.put(++sNextName, new Program(sNextName));
        return sNextName;
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        sPrograms.get(program).mShaders.add(shader);
    }

    @Implementation
    protected static void glLinkProgram(int name) {
        final Program program = sPrograms.get(name);
        for (int shader : program.mShaders) {
            if (sShaderTypes.get(shader) == GLES20.GL_VERTEX_SHADER) {
                program.mVertexSource = sShaderSources.get(shader);
            } else {
                program.mFragmentSource = sShaderSources.get(shader);
            }
        }
        // A location is the declaration's index in the vertex and then the fragment source,
        // counting each name once; declarations listing several names or an array, such as
        // "uniform vec4 c[4];", are not found, and real GL picks its own locations.
        final Matcher matcher = DECLARATION.matcher(program.mVertexSource + "\n" + program.mFragmentSource);
        while (matcher.find()) {
            final List<String> names = matcher.group(1).equals("uniform") ? program.mUniforms : program.mAttributes;
            if (!names.contains(matcher.group(2))) {
                names.add(matcher.group(2));
            }
        }
        sLinked.add(program);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        // Link status and every other pname read GL_TRUE.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return sPrograms.containsKey(program) ? sPrograms.get(program).mUniforms.indexOf(name) : -1;
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return sPrograms.containsKey(program) ? sPrograms.get(program).mAttributes.indexOf(name) : -1;
    }

    @Implementation
    protected static void glUseProgram(int program) {
        sProgram = sPrograms.get(program);
    }

    private static void setUniform(int location, float... values) {
        // A value with no program in use or a location out of range is dropped silently, where
        // real GL reports GL_INVALID_OPERATION.
        if (sProgram != null && location >= 0 && location < sProgram.mUniforms.size()) {
            sProgram.mValues.put(sProgram.mUniforms.get(location), values);
        }
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        setUniform(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        setUniform(location, x, y);
    }

    @Implementation
    protected static void glUniform3f(int location, float x, float y, float z) {
        setUniform(location, x, y, z);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        final float[] matrix = new float[16];
        System.arraycopy(value, offset, matrix, 0, 16);
        setUniform(location, matrix);
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        sActiveTexture = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // The target is ignored, so a 2D and a cube-map binding share one slot per unit, unlike
        // real GL.
        sTextures[sActiveTexture] = texture;
    }

    @Implementation
    protected static void glBindBuffer(int target, int buffer) {
        // Element array bindings are not recorded.
        if (target == GLES20.GL_ARRAY_BUFFER) {
            sArrayBuffer = buffer;
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // The mode and the range are ignored; only the bound state is recorded.
        sDraws.add(new Draw(sProgram, sTextures, sArrayBuffer));
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        sDraws.add(new Draw(sProgram, sTextures, sArrayBuffer));
    }
}
