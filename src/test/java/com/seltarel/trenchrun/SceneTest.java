/*
 * Tests of what frames draw: the trench's tile, texture-offset and texture draws, how tile
 * segments move and are laid again, the cockpit overlay and rebuilding after a lost context. They
 * also cover the error shown without OpenGL ES 2.0 or a shader compiler, glslangValidator checks
 * of every linked shader pair, and how ResourceHelper treats missing assets. Draws are told apart
 * by a uniform that only their program sets, read through Scene.draws from the last frame.
 */
package com.seltarel.trenchrun;

import static com.seltarel.trenchrun.Scene.draws;
import static com.seltarel.trenchrun.Scene.frames;
import static com.seltarel.trenchrun.Scene.set;
import static com.seltarel.trenchrun.Scene.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.os.Looper;

import com.seltarel.trenchrun.host.HostGLES20;
import com.sytevel.util.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    @Before
    public void setUp() {
        HostGLES20.reset();
        set(R.string.enemy_fire_enabled_key, false);
    }

    /**
     * Tiles are the draws that set u_AmbientOcclusion, and element 14 of the column-major model
     * matrix is the z translation. Returns the nearest and farthest z, or MAX_VALUE and -MAX_VALUE
     * when no tile was drawn.
     */
    private static float[] tileDepths() {
        final List<HostGLES20.Draw> tiles = draws("u_AmbientOcclusion");
        final float[] depths = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (HostGLES20.Draw tile : tiles) {
            final float z = tile.uniforms.get("u_ModelMatrix")[14];
            depths[0] = Math.min(depths[0], z);
            depths[1] = Math.max(depths[1], z);
        }
        return depths;
    }

    @Test
    public void framesDrawTheTrenchAndTheSegmentsMoveAndRecycle() {
        Robolectric.buildActivity(MyActivity.class).setup();
        assertEquals(1, frames(1));
        // 39 tiles plus one draw each for u_TexCoordOffset and u_Texture make up all 41 draws, so
        // nothing else draws with enemy fire off and no cockpit.
        assertEquals(39, draws("u_AmbientOcclusion").size());
        assertEquals(1, draws("u_TexCoordOffset").size());
        assertEquals(1, draws("u_Texture").size());
        assertEquals(41, HostGLES20.draws().size());

        // 26 units a second at 1/30 s a frame: a segment passes -2.5 within 6 frames and is laid
        // again at the far end
        float[] previous = tileDepths();
        boolean moved = false, recycled = false;
        for (int i = 0; i < 8; ++i) {
            frames(1);
            final float[] depths = tileDepths();
            // moved means the nearest tile came closer, and recycled means a segment was laid
            // beyond the farthest one. 26/30 ≈ 0.87 units a frame, so eight frames cover about 7
            // units.
            moved |= depths[0] < previous[0];
            recycled |= depths[1] > previous[1];
            assertTrue(depths[0] >= -2.5f);
            // The nearest tile stays at or beyond -2.5 and the spread stays 60, because a segment
            // is laid again at the far end as it leaves the near end.
            assertEquals(60f, depths[1] - depths[0], 1e-3f);
            previous = depths;
        }
        assertTrue(moved);
        assertTrue(recycled);
    }

    @Test
    public void aCockpitDrawsItsOverlayAndNoneDrawsNone() {
        Robolectric.buildActivity(MyActivity.class).setup();
        frames(1);
        assertEquals(0, draws("u_TextureRgb").size());

        set(R.string.cockpit_key, "x");
        // The cockpit setting takes effect at the next frame, and the overlay draw binds two
        // non-zero textures.
        frames(1);
        final List<HostGLES20.Draw> cockpit = draws("u_TextureRgb");
        assertEquals(1, cockpit.size());
        assertTrue(cockpit.get(0).textures[0] != 0 && cockpit.get(0).textures[1] != 0);

        set(R.string.cockpit_key, "none");
        frames(1);
        assertEquals(0, draws("u_TextureRgb").size());
    }

    @Test
    public void aLostContextMakesEverythingAgainWithNewNames() {
        Robolectric.buildActivity(MyActivity.class).setup();
        frames(1);
        final Set<Integer> before = names();
        // After the surface is lost, the next frame still makes all 41 draws. Name sets of equal
        // size with no overlap show that every program, texture and tile buffer was made again
        // under a new name.
        surface().loseSurface();
        assertEquals(1, frames(1));
        assertEquals(41, HostGLES20.draws().size());
        final Set<Integer> after = names();
        assertEquals(before.size(), after.size());
        after.retainAll(before);
        assertTrue(after.isEmpty());
    }

    /** Programs, textures and tile buffers that the last frame used. */
    private static Set<Integer> names() {
        final Set<Integer> names = new HashSet<Integer>();
        for (HostGLES20.Draw draw : HostGLES20.draws()) {
            names.add(draw.program);
            names.add(draw.textures[0]);
            // Buffer 0 means no array buffer is bound, so it is left out.
            if (draw.arrayBuffer != 0) {
                names.add(draw.arrayBuffer);
            }
        }
        return names;
    }

    @Test
    public void aDeviceWithoutOpenGlEs2OrAShaderCompilerGetsItsErrorAndNoFrames() {
        final ConfigurationInfo es1 = new ConfigurationInfo();
        // 0x10000 is ES 1.0 and 0x20000 is ES 2.0, with the major version in the upper 16 bits.
        es1.reqGlEsVersion = 0x10000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(es1);
        Robolectric.buildActivity(MyActivity.class).setup();
        frames(2);
        assertTrue(HostGLES20.draws().isEmpty());
        // Idling the main looper runs the work queued there before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_opengles),
                ShadowToast.getTextOfLatestToast());

        // The same ConfigurationInfo is raised to 2.0 in place, relying on the shadow keeping this
        // object. With shader compilation off, the second activity fails on the shader compiler
        // instead.
        es1.reqGlEsVersion = 0x20000;
        HostGLES20.setShaderCompiler(false);
        Robolectric.buildActivity(MyActivity.class).setup();
        frames(2);
        assertTrue(HostGLES20.draws().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_shader_compiler),
                ShadowToast.getTextOfLatestToast());
    }

    /** Each shader pair, with the defines the app adds, compiles as GLSL ES 1.00. */
    @Test
    public void everyShaderPairCompiles() throws Exception {
        set(R.string.cockpit_key, "t");
        // A cockpit is stored first so that the cockpit program is linked too.
        Robolectric.buildActivity(MyActivity.class).setup();
        frames(1);
        final File folder = Files.createTempDirectory("shaders").toFile();
        final List<String[]> programs = HostGLES20.linkedSources();
        assertTrue(programs.size() >= 9);
        for (int i = 0; i < programs.size(); ++i) {
            // glslangValidator takes each stage from the .vert or .frag extension, and -l links
            // the two as one program.
            final File vertex = new File(folder, i + ".vert");
            final File fragment = new File(folder, i + ".frag");
            Files.write(vertex.toPath(), programs.get(i)[0].getBytes(StandardCharsets.UTF_8));
            Files.write(fragment.toPath(), programs.get(i)[1].getBytes(StandardCharsets.UTF_8));
            // The tool must be on the PATH. Its error stream is merged into the output, which
            // becomes the failure message when the exit code is not 0.
            final Process process = new ProcessBuilder("glslangValidator", "-l", vertex.getPath(), fragment.getPath())
                    .redirectErrorStream(true).start();
            final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(output, 0, process.waitFor());
        }
    }

    @Test
    public void aMissingAssetGivesNullOrZero() {
        // A missing serialized mesh gives null, a missing or null texture name gives 0, and a
        // texture that exists gives a non-zero name.
        final ResourceHelper helper = new ResourceHelper(RuntimeEnvironment.getApplication());
        assertNull(helper.loadMeshSerializable("missing.ser"));
        assertEquals(0, helper.loadTexture(new String[]{"missing.pkm"}, false, GLES20.GL_REPEAT,
                GLES20.GL_REPEAT, GLES20.GL_NEAREST, GLES20.GL_NEAREST));
        assertEquals(0, helper.loadTexture(new String[]{null}, false, GLES20.GL_REPEAT,
                GLES20.GL_REPEAT, GLES20.GL_NEAREST, GLES20.GL_NEAREST));
        assertFalse(helper.loadTexture(new String[]{"skybox.pkm"}, false, GLES20.GL_REPEAT,
                GLES20.GL_REPEAT, GLES20.GL_NEAREST, GLES20.GL_NEAREST) == 0);
    }
}
