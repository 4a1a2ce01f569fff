/*
 * Draws an endless flight down a trench and is driven by a GLSurfaceView. onSurfaceCreated first
 * checks for OpenGL ES 2.0 and a shader compiler. If both are present it builds the cameras, the
 * ring of 3D tile segments, the laser beam manager, the skybox, the cockpit and the flat far
 * trench, each only while its field is still null. Each frame, onDrawFrame moves the flying camera
 * from tilt input or a tween, spawns enemy fire on a timer, slides and recycles segments, then
 * draws tiles, skybox, far trench, beams and cockpit in that order. Taps, drags, long presses and
 * zoom feed the beam and camera state, all gated on mRendererInitialized. setPreferences must run
 * before onSurfaceCreated and the first frame, because several switches read mCameraBehavior,
 * mSpeed and mCockpitType and a switch on a null enum throws.
 */
package com.seltarel.trenchrun;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.sytevel.graphics.Material;
import com.sytevel.graphics.Mesh;
import com.sytevel.graphics.MeshSerializable;
import com.sytevel.graphics.OrbitalCamera;
import com.sytevel.graphics.Texture;
import com.sytevel.graphics.View;
import com.sytevel.input.AccelerometerListener;
import com.sytevel.math.MathUtil;
import com.sytevel.math.Vector3;
import com.sytevel.util.DoublyLinkedList;
import com.sytevel.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The Renderer callbacks run on the GLSurfaceView's rendering thread; the other public methods are
 * entry points for whoever holds the renderer, and only setPreferences and
 * setAccelerometerListener are synchronized.
 */
public class MyRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = MyRenderer.class.getSimpleName();
    /**
     * Start of the current FPS sampling window and the frames counted in it; both are reset every
     * 100 frames.
     */
    private long mStartTime;
    private int mFrameCount;

    /**
     * The smoothed horizontal tilt is scaled by this and clamped to [-1, 1], so a tilt magnitude
     * of 3 or more puts the camera a full quarter trench width off centre.
     */
    private static final float ACCELEROMETER_HORIZONTAL_SCALAR = 1f / 3f;
    /**
     * Width of the sliding window of vertical tilt that maps onto camera height; it starts as
     * [-1.75, 1.75].
     */
    private static final float ACCELEROMETER_VERTICAL_RANGE = 3.5f;
    private AccelerometerListener mAccelerometerListener;

    /**
     * Half width 1.875 and half height 2.5; TRENCH_HEIGHT (5) is also the length of one segment
     * along z, since segments are spaced by it.
     */
    public static final float TRENCH_WIDTH_HALF = 3.75f / 2f;
    public static final float TRENCH_HEIGHT_HALF = 5f / 2f;

    public static final float TRENCH_WIDTH = TRENCH_WIDTH_HALF * 2f;
    public static final float TRENCH_HEIGHT = TRENCH_HEIGHT_HALF * 2f;

    public static final float TRENCH_WIDTH_QUARTER = TRENCH_WIDTH_HALF / 2f;
    public static final float TRENCH_HEIGHT_QUARTER = TRENCH_HEIGHT_HALF / 2f;

    /**
     * Depth where the 3D tile segments stop and the flat trench mesh begins.
     */
    public static final float TRENCH_END_3D = 60f;
    /**
     * Used as the far clip plane and as the far end of the flat trench mesh, so the whole trench
     * fits in the frustum.
     */
    public static final float TRENCH_END_2D = 512f;
    public static final float ENEMY_FIRE_LENGTH = 8f;

    public static final float LASERBEAM_WIDTH = 1.25f;
    public static final float ENEMY_FIRE_WIDTH = LASERBEAM_WIDTH;

    /**
     * Fixed speed of enemy fire, unlike player beams whose speed follows the current Speed rate.
     */
    public static final float ENEMY_FIRE_SPEED = 135f;
    /**
     * Added to the current Speed rate in onTap, so player beams always outrun the trench scroll.
     */
    public static final float LASERBEAM_SPEED_OFFSET = 75f;

    /**
     * Player barrels sit 0.75 sideways and 0.4 up or down from the camera; the second enemy beam
     * is shifted 0.5 sideways.
     */
    public static final float LASERBEAM_VERTICAL_OFFSET = 0.4f;
    public static final float LASERBEAM_HORIZONTAL_OFFSET = 0.75f;
    public static final float ENEMY_FIRE_HORIZONTAL_OFFSET = LASERBEAM_HORIZONTAL_OFFSET / 1.5f;

    /**
     * Caps the step passed to every update. The first frame, where mLastTime is still 0, or a
     * frame after a long gap therefore advances the scene by at most 1/30 s.
     */
    private static final float MAXIMUM_DELTA_TIME = 1f / 30f;
    private long mLastTime;
    /**
     * The perspective view is used for the 3D scene and the parallel view for the cockpit overlay.
     */
    private View m3dView;
    private View m2dView;

    /**
     * Drives the slalom path of the flying camera; it is only advanced while the behavior is
     * AUTO_PILOT_SLALOM.
     */
    private TweenManager mTweenManager;
    /**
     * Current window of smoothed vertical tilt; onDrawFrame slides it when the tilt leaves it, and
     * onResume recentres it.
     */
    private float mCameraTiltVerticalRangeMin = -0.5f * ACCELEROMETER_VERTICAL_RANGE;
    private float mCameraTiltVerticalRangeMax =  0.5f * ACCELEROMETER_VERTICAL_RANGE;
    /**
     * Low-pass filtered tilt values; the Previous fields only carry the last value into the
     * filter.
     */
    private float mCameraTiltHorizontal;
    private float mCameraTiltHorizontalPrevious;
    private float mCameraTiltVertical;
    private float mCameraTiltVerticalPrevious;
    private OrbitalCamera mOrbitalCamera;
    private Camera mFlyingCamera;
    // current state of camera depending on gestures from user
    private boolean mUseOrbitalCamera;
    /**
     * mLaserBeamPatternIndex counts taps, and its parity picks the side in the alternating
     * patterns.
     */
    private LaserBeamPattern mLaserBeamPattern;
    private boolean mLaserBeamEnabled;
    private int mLaserBeamPatternIndex;

    private LaserBeam.Color mLaserBeamColor;

    private Material mLaserBeamMaterial;
    private LaserBeamManager mLaserBeamManager;

    /**
     * Seconds left until the next enemy volley; it counts down each frame while enemy fire is
     * enabled.
     */
    private EnemyFirePattern mEnemyFirePattern;
    private boolean mEnemyFireEnabled;
    private float mEnemyFireTimer;
    private LaserBeam.Color mEnemyFireColor;

    /**
     * The cockpit type also sets the yDelta passed to the flying camera's view setup.
     */
    private Cockpit.Type mCockpitType;
    private Cockpit mCockpit;

    /**
     * mSpeed sets the scroll rate of both trenches and the base speed of player beams;
     * mCameraBehavior picks how the flying camera moves.
     */
    private Speed mSpeed;
    private CameraBehavior mCameraBehavior;

    /**
     * Ring of segments laid out along z; mTrenchSegmentClosest indexes the one nearest the camera,
     * and the rest follow it in ring order.
     */
    private TrenchSegment[] mTrenchSegments;
    private int mTrenchSegmentClosest;

    /**
     * Texture scroll of the flat trench, kept in [0, 1) and matched to the 3D scroll rate in
     * onDrawFrame.
     */
    private Mesh mTrench2dMesh;
    private Material mTrench2dMeshMaterial;
    private float mTrench2dScrollOffset;

    /**
     * One list per tile mesh, handed to every TrenchSegment; onDrawFrame renders tiles list by
     * list, so tiles sharing a mesh are drawn together.
     */
    private DoublyLinkedList[] mMeshTrenchTileLists;

    /**
     * Loaded in this order in onSurfaceCreated; entries whose load returns null are dropped from
     * the mesh list.
     */
    public static final String[] MESH_RESOURCE_NAMES = {
            "tile0.ser",
            "tile1.ser",
            "tile2.ser",
            "tile3.ser",
            "tile4.ser"
    };
    /**
     * Must stay in the same order as MESH_RESOURCE_NAMES.
     */
    public static final String[] AO_RESOURCE_NAMES = {
            "tile0_ao.pkm",
            "tile1_ao.pkm",
            "tile2_ao.pkm",
            "tile3_ao.pkm",
            "tile4_ao.pkm"
    };

    /**
     * Written into shader #define strings. The aim is copied and normalized before use, so the
     * constant itself keeps length sqrt(5).
     */
    private static final Vector3 TRENCH_AMBIENT_LIGHT_COLOR = new Vector3( 0.38f, 0.43f, 0.48f );
    private static final Vector3 TRENCH_DIRECTIONAL_LIGHT_COLOR = new Vector3( 1f, 1.1f, 1.2f );
    private static final Vector3 TRENCH_DIRECTIONAL_LIGHT_AIM =
            new Vector3( 2f, 1f, 0f );

    /**
     * Supplies enemy fire aim points, enemy fire delays and the skybox variant.
     */
    private Random mRandom;

    private Mesh mSkyboxMesh;
    private Material mSkyboxMaterial;

    private Context mContext;
    private ResourceHelper mResourceHelper;
    private boolean mRendererInitialized;

    // scratch vectors reused while rendering
    private Vector3 mTempPosition;
    /**
     * Also written by onTap and by the beam alive callback, so a value left in them does not
     * survive a call into the beam manager.
     */
    private Vector3 mTempAim;
    private Vector3 mTempUp;
    private Vector3 mTempRight;
    private Vector3 mTemp;

    public static final float LASERBEAM_LENGTH = 8f;

    /**
     * Maps the preference string to a firing pattern; onTap turns each pattern into the set of
     * barrels (top/bottom, left/right) that fire on a tap.
     */
    private enum LaserBeamPattern {
        _2X_SIMULTANEOUS( "2x_simultaneous" ),
        _2X_ALTERNATING( "2x_alternating" ),
        _4X_SIMULTANEOUS( "4x_simultaneous" ),
        _4X_ALTERNATING_HORIZONTAL( "4x_alternating_horizontal" ),
        _4X_ALTERNATING_VERTICAL( "4x_alternating_vertical" ),
        _4X_ALTERNATING_CROSS( "4x_alternating_cross" );

        private final String mPreferenceValue;
        private LaserBeamPattern( String preferenceValue ) {
            mPreferenceValue = preferenceValue;
        }

        /**
         * Linear search over the constants; an unknown string, or null, matches nothing
         * (equals(null) is false) and yields _2X_SIMULTANEOUS.
         */
        public static LaserBeamPattern getPattern( String string ) {
            // grab string from preferences
            for( LaserBeamPattern pattern : LaserBeamPattern.values() ) {
                if( pattern.mPreferenceValue.equals( string ) ) {
                    return pattern;
                }
            }

            // return default
            return LaserBeamPattern._2X_SIMULTANEOUS;
        }
    }


    /**
     * After each volley the timer is set to delay plus range times a uniform [0, 1) value, so
     * light patterns fire every 0.2 to 0.4 s and heavy ones every 0.05 to 0.1 s.
     */
    private enum EnemyFirePattern {
        _1X_LIGHT( "1x_light", 1, 0.2f, 0.2f ),
        _1X_HEAVY( "1x_heavy", 1, 0.05f, 0.05f ),
        _2X_LIGHT( "2x_light", 2, 0.2f, 0.2f ),
        _2X_HEAVY( "2x_heavy", 2, 0.05f, 0.05f );

        private final String mPreferenceValue;
        private final int mNumberOfBeams;
        private final float mDelay;
        private final float mRandomRange;
        private EnemyFirePattern( String preferenceValue, int numOfBeams, float delay, float randomRange ) {
            mPreferenceValue = preferenceValue;
            mNumberOfBeams = numOfBeams;
            mDelay = delay;
            mRandomRange = randomRange;
        }

        public int getNumberOfBeams() { return mNumberOfBeams; }
        public float getDelay() { return mDelay; }
        public float getRandomRange() { return mRandomRange; }

        /**
         * Unknown or null strings fall back to _1X_LIGHT.
         */
        public static EnemyFirePattern getPattern( String string ) {
            // grab string from preferences
            for( EnemyFirePattern pattern : EnemyFirePattern.values() ) {
                if( pattern.mPreferenceValue.equals( string ) ) {
                    return pattern;
                }
            }

            // return default
            return EnemyFirePattern._1X_LIGHT;
        }
    }

    /**
     * Each behavior carries the banking up height that onDrawFrame passes to Camera.setupView
     * every frame.
     */
    private enum CameraBehavior {
        AUTO_PILOT_STRAIGHT( "auto_pilot_straight", 1.0f ),
        AUTO_PILOT_SLALOM( "auto_pilot_slalom", 8.0f ),
        DEVICE_TILT( "device_tilt", 6.0f );

        private final String mPreferenceValue;
        private final float mBankingUpHeight;
        private CameraBehavior( String preferenceValue, float bankingUpHeight ) {
            mPreferenceValue = preferenceValue;
            mBankingUpHeight = bankingUpHeight;
        }

        public float getBankingUpHeight() {
            return mBankingUpHeight;
        }

        /**
         * Unknown or null strings fall back to AUTO_PILOT_STRAIGHT.
         */
        public static CameraBehavior getBehavior( String string ) {
            // grab string from preferences
            for( CameraBehavior behavior : CameraBehavior.values() ) {
                if( behavior.mPreferenceValue.equals( string ) ) {
                    return behavior;
                }
            }

            // return default
            return CameraBehavior.AUTO_PILOT_STRAIGHT;
        }
    }

    /**
     * The viewport size is stored on each enum constant and shared by every user of that constant.
     * setPreferences hands the current size on to a newly chosen constant; one that never received
     * a size keeps 1x1 and reports its full rate.
     */
    private enum Speed {
        FASTER( "faster", 34f ),
        FAST( "fast", 30f ),
        NORMAL( "normal", 26f ),
        SLOW( "slow", 22f ),
        SLOWER( "slower", 18f );

        private final String mPreferenceValue;
        private final float mRate;
        private float mViewportWidth;
        private float mViewportHeight;

        private Speed( String preferenceValue, float rate ) {
            mPreferenceValue = preferenceValue;
            mRate = rate;
            mViewportWidth = 1f;
            mViewportHeight = 1f;
        }

        public float getRate() {
            // to account for different aspect ratios
            // reduce speed from advertized speed
            final float scalar = Math.min( ( mViewportHeight / mViewportWidth ), 1f );
            return scalar * mRate;
        }

        public void setViewportWidthHeight( int width, int height ) {
            mViewportWidth = width;
            mViewportHeight = height;
        }

        /**
         * Unknown or null strings fall back to NORMAL.
         */
        public static Speed getSpeed( String string ) {
            // grab string from preferences
            for( Speed speed : Speed.values() ) {
                if( speed.mPreferenceValue.equals( string ) ) {
                    return speed;
                }
            }

            // return default
            return Speed.NORMAL;
        }
    }

    /**
     * Creates only the views, scratch vectors, random source and resource helper; GL resources
     * wait for onSurfaceCreated, when a GL context exists. Setting mStartTime opens the first FPS
     * window.
     */
    public MyRenderer( Context context ) {
        mStartTime = System.nanoTime();
        m3dView = new View( View.Type.PERSPECTIVE );
        m2dView = new View( View.Type.PARALLEL );

        mRandom = new Random();

        mTempPosition = new Vector3();
        mTempAim = new Vector3();
        mTempUp = new Vector3();
        mTempRight = new Vector3();
        mTemp = new Vector3();

        mContext = context;
        mResourceHelper = new ResourceHelper( mContext );
    }

    /**
     * Moves the flying camera to the start point of the current behavior: centred for straight
     * flight and tilt, a quarter width off centre for slalom, always a quarter of the trench
     * height up. Before the camera exists this does nothing; once it exists, mCameraBehavior must
     * be non-null or the switch throws.
     */
    private void resetFlyingCamera() {
        if( mFlyingCamera != null ) {
            switch( mCameraBehavior ) {
                case AUTO_PILOT_STRAIGHT: mFlyingCamera.setPositionRaw( 0f, TRENCH_HEIGHT_QUARTER, 0f ); break;
                case AUTO_PILOT_SLALOM: mFlyingCamera.setPositionRaw( TRENCH_WIDTH_QUARTER, TRENCH_HEIGHT_QUARTER, 0f ); break;
                case DEVICE_TILT: mFlyingCamera.setPositionRaw( 0f, TRENCH_HEIGHT_QUARTER, 0f ); break;
            }
            // Applies the raw position at once with a zero time step, using true as the second
            // argument, where the frame loop passes false.
            mFlyingCamera.updatePosition( 0f, true );
        }
    }

    /**
     * Toasts must be shown from a thread with a Looper; the renderer callbacks run on the GL
     * thread, so the toast is posted to the main looper.
     */
    private void showToast( final int stringId, final int duration ) {
        new Handler( mContext.getMainLooper() ).post( new Runnable() {
            @Override
            public void run() { Toast.makeText( mContext, stringId, duration ).show();
            }
        } );
    }

    /**
     * Returns false, after queueing an error toast, when the device config reports an OpenGL ES
     * version below 2.0 (reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 is
     * 2.0) or when GL_SHADER_COMPILER is false. glGetBooleanv needs a current context, which is
     * why this runs from onSurfaceCreated.
     */
    private boolean testRenderingFeatures() {
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // check for OpenGL ES 2.0 spec
        if( configurationInfo.reqGlEsVersion < 0x20000 ) {
            showToast( R.string.error_opengles, Toast.LENGTH_LONG );
            return false;
        }

        // check for shader compiler
        boolean[] shaderCompilerSupported = new boolean[1];
        // GL writes the single flag into element 0 of the array.
        GLES20.glGetBooleanv( GLES20.GL_SHADER_COMPILER, shaderCompilerSupported, 0 );
        if( !shaderCompilerSupported[0] ) {
            showToast( R.string.error_shader_compiler, Toast.LENGTH_LONG );
            return false;
        }

        // OpenGL ES 2.0 and a shader compiler are available
        return true;
    }

    /**
     * Returns seconds since the previous call and stores now as the new reference. A 50 ms gap
     * gives 0.05, clamped to 0.0333.
     */
    private float updateDeltaTime() {
        final long currentTime = System.nanoTime();
        final long timeDelta = currentTime - mLastTime;
        mLastTime = currentTime;
        return Math.min( timeDelta * 1e-9f, MAXIMUM_DELTA_TIME );
    }

    /**
     * Averages over 100-frame windows: 100 frames over 1.6 s give 16 ms per frame and 62.5 fps.
     * The window resets whether or not it is logged, and onDrawFrame passes false.
     */
    private void updateFpsCounter( boolean printToLog ) {
        ++mFrameCount;
        if( mFrameCount % 100 == 0 ) {
            final long currentTime = System.nanoTime();
            double seconds = ( currentTime - mStartTime ) / 1e9;
            double milliseconds = ( seconds * 1e3 );
            double msPerFrame = milliseconds / mFrameCount;
            if( printToLog ) Log.i(TAG, "ms / frame: " + msPerFrame + " - fps: " + ( 1e3 / msPerFrame ) );
            mFrameCount = 0;
            mStartTime = currentTime;
        }
    }


    /**
     * Only moves the orbital camera, and only while it is active; 300 pixels of drag turn heading
     * or pitch by one radian, and dragging down raises the pitch value less.
     */
    public void drag( float distanceX, float distanceY ) {
        if( mRendererInitialized && mUseOrbitalCamera ) {
            mOrbitalCamera.setHeading( mOrbitalCamera.getHeading() + ( distanceX / 300f ) );
            mOrbitalCamera.setPitch( mOrbitalCamera.getPitch() - ( distanceY / 300f ) );
        }
    }

    /**
     * Toggles between the flying camera and the orbital camera; the coordinates are not used.
     */
    public void longPress( int x, int y ) {
        if( mRendererInitialized ) {
            mUseOrbitalCamera = !mUseOrbitalCamera;
        }
    }

    /**
     * Drops references to the listener, resource helper and context; GL objects and cameras are
     * left as they are.
     */
    public void onDestroy() {
        mAccelerometerListener = null;
        mResourceHelper = null;
        mContext = null;
    }

    @Override
    public void onDrawFrame( GL10 gl ) {
        if( mRendererInitialized ) {
            // set depth rendering
            GLES20.glEnable( GLES20.GL_DEPTH_TEST );
            // glClear honours the depth mask, and the previous frame ended with it off; without
            // re-enabling it here the depth buffer would not be cleared.
            GLES20.glDepthMask( true );
            // clear the color and depth buffer
            GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );

            // get elapsed time
            float deltaTime = updateDeltaTime();

            // run tweens or follow the device tilt
            switch( mCameraBehavior ) {
                // With no listener set, tilt mode leaves the camera's raw position unchanged.
                case DEVICE_TILT: {
                    if( mAccelerometerListener != null ) {
                        float horizontal = mAccelerometerListener.getDeviceHorizontalMagnitude();
                        mCameraTiltHorizontalPrevious = mCameraTiltHorizontal;
                        // Exponential smoothing keeps 90% of the old value: from 0 with a steady
                        // input of 2 it goes 0.2, 0.38, 0.542 and so on.
                        mCameraTiltHorizontal = mCameraTiltHorizontalPrevious * 0.9f + 0.1f * horizontal;
                        // Smoothed tilt 1.5 gives 1.5 / 3 = 0.5, so x = 0.9375 * 0.5 = 0.46875;
                        // any tilt beyond ±3 clamps to ±0.9375.
                        float cameraX = TRENCH_WIDTH_QUARTER * Math.max( Math.min( mCameraTiltHorizontal * ACCELEROMETER_HORIZONTAL_SCALAR, 1f ), -1 );
                        float vertical = mAccelerometerListener.getDeviceVerticalMagnitude();
                        mCameraTiltVerticalPrevious = mCameraTiltVertical;
                        // Same filter as the horizontal tilt; the result then moves the window
                        // below rather than being clamped.
                        mCameraTiltVertical = mCameraTiltVerticalPrevious * 0.9f + 0.1f * vertical;
                        // shift the vertical range when the tilt leaves it
                        if( mCameraTiltVertical < mCameraTiltVerticalRangeMin ) {
                            // The window keeps its 3.5 width and slides to include the new value:
                            // a smoothed tilt of -2 against [-1.75, 1.75] gives [-2, 1.5].
                            mCameraTiltVerticalRangeMin = mCameraTiltVertical;
                            mCameraTiltVerticalRangeMax = mCameraTiltVerticalRangeMin + ACCELEROMETER_VERTICAL_RANGE;
                        }
                        // Mirror case: a tilt of 2 gives [-1.5, 2].
                        if( mCameraTiltVertical > mCameraTiltVerticalRangeMax ) {
                            mCameraTiltVerticalRangeMax = mCameraTiltVertical;
                            mCameraTiltVerticalRangeMin = mCameraTiltVerticalRangeMax - ACCELEROMETER_VERTICAL_RANGE;
                        }
                        // The fraction within the window maps height from 1.25 at the bottom to
                        // 3.75 at the top, so the camera stays between a quarter and three
                        // quarters of the trench height of 5.
                        float cameraY = TRENCH_HEIGHT_QUARTER + TRENCH_HEIGHT_HALF *
                                ( ( mCameraTiltVertical - mCameraTiltVerticalRangeMin ) / ( mCameraTiltVerticalRangeMax - mCameraTiltVerticalRangeMin ) );
                        mFlyingCamera.setPositionRaw( cameraX, cameraY, 0f );
                    }
                } break;
                case AUTO_PILOT_SLALOM: {
                    // The slalom tween writes the flying camera's XY through
                    // Camera.Accessor.POSITION_XY; in the other modes it is frozen.
                    mTweenManager.update( deltaTime );
                } break;
            }

            // update auto pilot camera
            mFlyingCamera.updatePosition( deltaTime, false );

            {
                float yDelta = 0f;
                // Per-cockpit vertical offset handed to setupView: -5 for T, -20 for X, 0 for NONE
                // and M.
                switch( mCockpitType ) {
                    case NONE: yDelta = 0f; break;
                    case T: yDelta = -5f; break;
                    case M: yDelta = 0f; break;
                    case X: yDelta = -20f; break;
                }
                // set up 3D view information
                mFlyingCamera.setupView( m3dView, mCameraBehavior.getBankingUpHeight(), yDelta );
                // The orbital camera overwrites the position and aim that setupView wrote, while
                // the flying camera keeps moving underneath.
                if( mUseOrbitalCamera ) {
                    // update orbital camera
                    mOrbitalCamera.update( deltaTime, false );
                    // update with user input
                    m3dView.setPositionAndAim( mOrbitalCamera.getPositionSmooth(), mOrbitalCamera.getAimSmooth() );
                }
            }

            // enemy fire spawn
            if( mEnemyFireEnabled ) {
                // Fires at most one volley per frame, even when the timer is far below zero.
                mEnemyFireTimer -= deltaTime;
                if( mEnemyFireTimer < 0f ) {
                    // Every enemy beam starts at the trench's mid height, 128 units ahead.
                    mTemp.set( 0f, TRENCH_HEIGHT_HALF, 128f );

                    // Used as the direction: x in [-1.875, 1.875), y in [-2.5, 2.5), z -128, so
                    // the line from the start point crosses z = 0 at a random point of the trench
                    // cross-section, height [0, 5).
                    mTempAim.set( -TRENCH_WIDTH_HALF +
                                    mRandom.nextFloat() * TRENCH_WIDTH,
                            -TRENCH_HEIGHT_HALF +
                                    mRandom.nextFloat() * TRENCH_HEIGHT,
                            -mTemp.z
                    );

                    // start enemy fire
                    mLaserBeamManager.startBeam(
                            mTemp, mTempAim, ENEMY_FIRE_LENGTH,
                            ENEMY_FIRE_WIDTH, ENEMY_FIRE_SPEED, mEnemyFireColor
                    );

                    // The second beam shares the start point and is shifted 0.5 toward the centre:
                    // x = 1.2 becomes 0.7, and x = -0.3 becomes 0.2.
                    if( mEnemyFirePattern.getNumberOfBeams() == 2 ) {
                        // A value of exactly 0 goes to +0.5.
                        mTempAim.x += mTempAim.x > 0 ?
                                -ENEMY_FIRE_HORIZONTAL_OFFSET : ENEMY_FIRE_HORIZONTAL_OFFSET;

                        mLaserBeamManager.startBeam(
                                mTemp, mTempAim, ENEMY_FIRE_LENGTH,
                                ENEMY_FIRE_WIDTH, ENEMY_FIRE_SPEED, mEnemyFireColor
                        );
                    }

                    // Reads the current pattern on each reload, so a pattern change takes effect
                    // after the next volley.
                    mEnemyFireTimer = mEnemyFirePattern.getDelay() +
                            mEnemyFirePattern.getRandomRange() * mRandom.nextFloat();
                }
            }

            // update trench segment
            int segments = mTrenchSegments.length;

            // Only the closest segment's z is advanced; all others are rewritten from it below, so
            // spacing stays exactly TRENCH_HEIGHT.
            TrenchSegment segment = mTrenchSegments[ mTrenchSegmentClosest ];
            // The scroll per frame is at most 34 * 1/30 ≈ 1.13, less than one segment length, so
            // at most one segment passes per frame.
            float segmentZ = segment.getZPosition() - mSpeed.getRate() * deltaTime;

            // A segment is recycled once it is half a segment length behind the camera.
            if( segmentZ < -TRENCH_HEIGHT_HALF ) {
                // Increase the closest segment index
                ++mTrenchSegmentClosest;
                // With 13 segments, index 12 wraps to 0.
                mTrenchSegmentClosest %= mTrenchSegments.length;
                // recycle the passed segment with new tile models
                segment.randomizeModels();
                // The next segment lies one segment length further on: a passed segment at -2.6
                // puts the new closest at 2.4, and the recycled one ends up at 2.4 + 12 * 5 =
                // 62.4, beyond the rest.
                segmentZ += TRENCH_HEIGHT;
            }

            // position all other segments
            for( int i = 0; i < segments; ++i ) {
                // Walks the ring from the closest segment, so the recycled segment is placed last.
                mTrenchSegments[ ( mTrenchSegmentClosest + i ) % segments ].setZPosition( segmentZ );
                segmentZ += TRENCH_HEIGHT;
            }

            // render trench tiles
            GLES20.glDepthFunc( GLES20.GL_LESS );

            // The size is read before iterating, so the lists must not change during the walk. The
            // first tile of each list gets true for the first two flags, and the last tile gets
            // true for the third.
            for( DoublyLinkedList meshTileList : mMeshTrenchTileLists ) {
                int index = 0;
                int length = meshTileList.size();
                meshTileList.startIterator();
                while( true ) {
                     TrenchTile trenchTile = (TrenchTile)meshTileList.getNext();
                     if( trenchTile == null ) {
                         break;
                     }
                    // With one tile in a list, all three flags are true.
                    trenchTile.render(m3dView, index == 0, index == 0, index == length - 1 );
                    ++index;
                }
            }

            // The skybox is drawn after the tiles with the depth test still on but no depth
            // writes, so it fills only pixels no tile covered.
            GLES20.glDepthMask( false );

            // set skybox depth model matrix
            mSkyboxMesh.setToTranslate(
                mFlyingCamera.getPositionSmooth().x,
                mFlyingCamera.getPositionSmooth().y,
                mFlyingCamera.getPositionSmooth().z
            );

            // render in skybox
            mSkyboxMesh.setRenderState( m3dView );
            mSkyboxMesh.render( GLES20.GL_TRIANGLE_STRIP );

            // Everything from here on ignores depth and relies on draw order.
            GLES20.glDisable( GLES20.GL_DEPTH_TEST );

            {
                // render 2d trench
                mTrench2dMesh.setRenderState( m3dView );
                // Rate divided by 5 gives texture repeats per second; since the flat mesh repeats
                // the texture once per 5 units, the flat trench scrolls at the same speed as the
                // 3D segments. At 26 units per second that is 5.2 repeats per second.
                mTrench2dScrollOffset += ( mSpeed.getRate() / TRENCH_HEIGHT ) * deltaTime;
                // One subtraction is enough, since a frame adds at most 34 / 5 / 30 ≈ 0.23.
                if( mTrench2dScrollOffset >= 1f ) mTrench2dScrollOffset -= 1f;
                mTrench2dMeshMaterial.setUniform2f( "u_TexCoordOffset", mTrench2dScrollOffset, 0f );
                mTrench2dMesh.render( GLES20.GL_TRIANGLES );

                // Beams are updated with the same clamped step and drawn over the flat trench.
                mLaserBeamManager.update( deltaTime );
                mLaserBeamManager.render( m3dView );

                // render overlay
                if( !mUseOrbitalCamera ) {
                    // enable alpha blending
                    GLES20.glEnable( GLES20.GL_BLEND );
                    // Standard alpha blending, switched on only around the cockpit overlay.
                    GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
                    mCockpit.render( mResourceHelper, m2dView, mCockpitType );
                    GLES20.glDisable( GLES20.GL_BLEND );
                }
            }

            // Counts the frame but does not log.
            updateFpsCounter( false );
        }
    }

    /**
     * Forwards the pause to the listener when one is set.
     */
    public void onPause() {
        if( mAccelerometerListener != null ) {
            mAccelerometerListener.onPause();
        }
    }

    /**
     * Only in tilt mode is the listener resumed. The vertical window is recentred on the current
     * reading, so the current holding angle maps to the middle height 1.25 + 2.5 * 0.5 = 2.5. In
     * this call, mCameraBehavior must be set once a listener exists.
     */
    public void onResume() {
        if( mAccelerometerListener != null ) {
            switch( mCameraBehavior ) {
                // The other behaviors leave the listener paused.
                case DEVICE_TILT: {
                    mAccelerometerListener.onResume();
                    float vertical = mAccelerometerListener.getDeviceVerticalMagnitude();
                    // A reading of 1 gives the window [-0.75, 2.75].
                    mCameraTiltVerticalRangeMin = vertical - 0.5f * ACCELEROMETER_VERTICAL_RANGE;
                    mCameraTiltVerticalRangeMax = vertical + 0.5f * ACCELEROMETER_VERTICAL_RANGE;
                    mCameraTiltVertical = vertical;
                    mCameraTiltVerticalPrevious = vertical;
                } break;
            }
        }
    }

    @Override
    public void onSurfaceChanged( GL10 gl, int width, int height ) {
        if( mRendererInitialized ) {
            // set the new viewport
            GLES20.glViewport( 0, 0, width, height );
            // set the field of view
            m3dView.setFov( 80f );

            // The far plane of 512 reaches the end of the flat trench.
            m3dView.setClipPlanes( 0.4f, TRENCH_END_2D );

            // set viewports
            m3dView.setViewport( 0, 0, width, height );
            // Speed rate scales with this viewport's aspect ratio from here on; it is also copied
            // to a newly chosen Speed in setPreferences.
            m2dView.setViewport( 0, 0, width, height );

            // set speed
            mSpeed.setViewportWidthHeight( width, height );

            if( mAccelerometerListener != null ) {
                mAccelerometerListener.onSurfaceChanged( width, height );
            }
        }
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config ) {

        // check OpenGL ES support
        mRendererInitialized = testRenderingFeatures();

        if( mRendererInitialized ) {
            mResourceHelper.onSurfaceCreated();

            // set the background clear color to black
            GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );

            // set vertex winding for culling
            GLES20.glFrontFace( GLES20.GL_CCW );
            // Triangles wound counter-clockwise are front faces, and back faces are culled, which
            // the mesh data below follows.
            GLES20.glCullFace( GLES20.GL_BACK );
            GLES20.glEnable( GLES20.GL_CULL_FACE );

            // build orbital camera
            if( mOrbitalCamera == null ) {
                mOrbitalCamera = new OrbitalCamera(
                        MathUtil.degreesToRadians( -88f ),
                        MathUtil.degreesToRadians( 88f ),
                        1f,
                        128f
                );
                // Aims at mid height where the 3D tiles end, looking from 90 degrees heading and
                // 30 degrees pitch at zoom 4.
                mOrbitalCamera.setAim( 0f, TRENCH_HEIGHT_HALF, TRENCH_END_3D );
                // 90 degrees
                mOrbitalCamera.setHeading( 1.5707964f );
                // 30 degrees
                mOrbitalCamera.setPitch( 0.5235988f );
                mOrbitalCamera.setZoom( 4f );
                mOrbitalCamera.update( 0f, true );
            }

            if( mFlyingCamera == null ) {
                mFlyingCamera = new Camera();
                // Needs mCameraBehavior to be set already, so setPreferences must have run before
                // the surface is created.
                resetFlyingCamera();

                // tweens for the slalom auto pilot
                mTweenManager = new TweenManager();

                // The path uses three waypoints, within the limit of 8.
                Tween.setWaypointsLimit( 8 );
                // A 10 second loop through (-0.9375, 1.25), (0.9375, 2.5), (-0.9375, 2.5) to
                // (0.9375, 1.25), the same point resetFlyingCamera uses for slalom. It repeats
                // endlessly with no delay between loops and linear easing.
                Tween.to( mFlyingCamera, Camera.Accessor.POSITION_XY, 10f )
                        .waypoint( -TRENCH_WIDTH_QUARTER, TRENCH_HEIGHT_QUARTER )
                        .waypoint( TRENCH_WIDTH_QUARTER, TRENCH_HEIGHT_HALF )
                        .waypoint( -TRENCH_WIDTH_QUARTER, TRENCH_HEIGHT_HALF )
                        .target( TRENCH_WIDTH_QUARTER, TRENCH_HEIGHT_QUARTER )
                        .ease( Linear.INOUT )
                        .repeat( -1, 0f )
                        .start( mTweenManager );
            }

            // create trench tiles from models
            if( mTrenchSegments == null ) {
                // Tile meshes are loaded in the order of MESH_RESOURCE_NAMES.
                ArrayList<MeshSerializable> meshSerializables =
                        new ArrayList<MeshSerializable>();

                for( String resourceName : MESH_RESOURCE_NAMES ) {
                    MeshSerializable meshSerializable = mResourceHelper.loadMeshSerializable( resourceName );
                    // A null load is skipped, so fewer meshes can come back than names.
                    if (meshSerializable != null) {
                        meshSerializables.add(meshSerializable);
                    }
                }

                // The albedo texture is shared by every tile material. The fog defines built next
                // span z 20 to 57.5: BLEND_ONE_OVER_RANGE is 1 / 37.5 ≈ 0.0267, ending just before
                // the 3D tiles stop at 60.
                Texture trenchTexture = new Texture(
                        mResourceHelper,
                        new String[]{"deathstar.pkm"},
                        false,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_NEAREST,
                        GLES20.GL_NEAREST
                );

                // build fog defines for the vertex shader
                String defines =
                        "#define BLEND_FAR_Z " + 57.5f + "\n" +
                        "#define BLEND_ONE_OVER_RANGE " + (1f / (57.5f - 20f)) + "\n";

                // build lighting defines for the fragment shader
                // Normalized on a new Vector3 so the static aim keeps its length; (2, 1, 0)
                // becomes about (0.894, 0.447, 0).
                Vector3 trenchDirectionalLightAim = new Vector3( TRENCH_DIRECTIONAL_LIGHT_AIM );
                trenchDirectionalLightAim.normalize();
                // Java prints each float with a decimal point, such as 1.0 or 0.38, so the macros
                // expand to float literals in the shader.
                String lightingDefines =
                        // define ambient light
                        "#define AMBIENT_LIGHT_COLOR vec4( " +
                                TRENCH_AMBIENT_LIGHT_COLOR.x + ", " +
                                TRENCH_AMBIENT_LIGHT_COLOR.y + ", " +
                                TRENCH_AMBIENT_LIGHT_COLOR.z + ", 1.0 )\n" +
                        // define directional light
                        "#define DIRECTIONAL_LIGHT_COLOR vec4( " +
                                TRENCH_DIRECTIONAL_LIGHT_COLOR.x + ", " +
                                TRENCH_DIRECTIONAL_LIGHT_COLOR.y + ", " +
                                TRENCH_DIRECTIONAL_LIGHT_COLOR.z + ", 1.0 )\n" +
                        // define directional light aim
                        "#define DIRECTIONAL_LIGHT_AIM vec3( " +
                                trenchDirectionalLightAim.x + ", " +
                                trenchDirectionalLightAim.y + ", " +
                                trenchDirectionalLightAim.z + " )\n";

                ArrayList<Mesh> meshes =
                        new ArrayList<Mesh>();

                // i indexes both meshSerializables and AO_RESOURCE_NAMES.
                for( int i = 0; i < meshSerializables.size(); ++i ) {
                    // Each tile has its own ambient occlusion texture and its own material, while
                    // the albedo is shared.
                    Texture aoTexture = new Texture(
                            mResourceHelper,
                            new String[]{ AO_RESOURCE_NAMES[ i ] },
                            false,
                            GLES20.GL_CLAMP_TO_EDGE,
                            GLES20.GL_CLAMP_TO_EDGE,
                            GLES20.GL_NEAREST,
                            GLES20.GL_LINEAR
                    );

                    // Each material receives the fog defines and the lighting defines as separate
                    // strings.
                    Material trenchMaterial = new Material(
                            mResourceHelper,
                            "tile_3d_vertex.glsl",
                            "tile_3d_fragment.glsl",
                            defines,
                            lightingDefines
                    );

                    trenchMaterial.addTexture( trenchTexture, "u_Albedo" );
                    trenchMaterial.addTexture( aoTexture, "u_AmbientOcclusion" );

                    // The mesh is built from its serialized data and given the material for the
                    // same index.
                    Mesh mesh = new Mesh(
                            mResourceHelper,
                            meshSerializables.get( i )
                    );

                    mesh.setMaterial( trenchMaterial );
                    meshes.add( mesh );
                }

                // One tile list is created per loaded mesh, matching the order of tileMeshes.
                Mesh[] tileMeshes = new Mesh[ meshes.size() ];
                meshes.toArray( tileMeshes );

                mMeshTrenchTileLists =
                        new DoublyLinkedList[ tileMeshes.length ];

                for( int i = 0; i < mMeshTrenchTileLists.length; ++i ) {
                    mMeshTrenchTileLists[ i ] = new DoublyLinkedList();
                }

                ArrayList<TrenchSegment> trenchSegments =
                        new ArrayList<TrenchSegment>();

                // The loop runs from z -5 in steps of 5 while z < 60, giving 13 segments. Their
                // positions are rewritten on the first frame, so the loop only sets the count.
                for( float z = -TRENCH_HEIGHT;
                     z < TRENCH_END_3D;
                     z += TRENCH_HEIGHT )
                {
                   // Every segment gets all tile meshes and all tile lists.
                   trenchSegments.add( new TrenchSegment( tileMeshes, mMeshTrenchTileLists, TRENCH_WIDTH, TRENCH_HEIGHT ) );
                }

                // The array size fixes the ring length used with the modulo in onDrawFrame.
                mTrenchSegments = new TrenchSegment[ trenchSegments.size() ];
                trenchSegments.toArray( mTrenchSegments );
            }

            // create laser beam material and manager
            if( mLaserBeamMaterial == null ) {
                // A single texture for all beam colors, shared by the one material the beam
                // manager uses.
                Texture laserBeamTexture = new Texture(
                        mResourceHelper,
                        new String[]{ "laserbeam_colors.pkm" },
                        false,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_NEAREST,
                        GLES20.GL_LINEAR
                );

                mLaserBeamMaterial = new Material(
                        mResourceHelper,
                        "laserbeam_vertex.glsl",
                        "laserbeam_fragment.glsl"
                );

                mLaserBeamMaterial.addTexture( laserBeamTexture, "u_Texture" );

                // beam alive callback
                LaserBeamManager.IsAliveCallback isAliveCallback =
                        new LaserBeamManager.IsAliveCallback() {
                            // Decides, for each beam, whether it is kept. It works on the shared
                            // scratch vectors mTempPosition, mTempAim and mTemp.
                            @Override
                            public boolean isAlive( final LaserBeam beam ) {

                                // Copies are taken so the beam's own vectors are not changed by
                                // the arithmetic below.
                                mTempPosition.set( beam.getPosition() );
                                mTempAim.set( beam.getDirection() );

                                // beam travelling towards the camera
                                if( mTempAim.z < 0f ) {
                                    // Moves from the beam centre to its leading tip: position plus
                                    // direction times half the length.
                                    mTempAim.multiply( beam.getLengthHalf() );
                                    mTempPosition.add( mTempAim );

                                    // far behind the camera
                                    if( mTempPosition.z < -10f ) {
                                        // Beams whose tip passes z -10 are dropped.
                                        return false;
                                    }

                                    // beam tip has reached the camera
                                    if( mTempPosition.z < 1f )
                                    {
                                        // The smoothed camera position is the one used to draw the
                                        // frame.
                                        mTemp.set( mFlyingCamera.getPositionSmooth() );
                                        float xDistance = Math.abs( mTemp.x - mTempPosition.x );
                                        float yDistance = Math.abs( mTemp.y - mTempPosition.y );
                                        // A beam tip within 0.4 of the camera in both x and y, at
                                        // z below 1, is removed as a hit on the viewer; beams
                                        // outside that square pass on until z -10.
                                        if( xDistance < 0.4f && yDistance < 0.4f ) {
                                            return false;
                                        }
                                    }
                                }
                                else {
                                    // too far down the trench
                                    if( mTempPosition.z > 128f ) {
                                        // Beams moving away, such as player shots along +z, are
                                        // dropped beyond z 128, the enemy spawn depth.
                                        return false;
                                    }
                                }

                                // otherwise the beam stays alive
                                return true;
                            }
                        };

                // The callback above is passed to the manager, which owns all beams.
                mLaserBeamManager = new LaserBeamManager(
                        mResourceHelper,
                        100,
                        mLaserBeamMaterial,
                        isAliveCallback
                );
            }

            // build skybox model
            if( mSkyboxMesh == null ) {
                // Four variants of one quad in the z = +1 plane, each row holding four vertices of
                // 4 position floats and 2 texture floats, drawn as a triangle strip. Only the
                // texture coordinates differ.
                float[][] modelData = {
                        {
                                +1f, -1f, +1f, +1f, 0f, 0f, -1f, -1f, +1f, +1f, 0f, 1f,
                                +1f, +1f, +1f, +1f, 1f, 0f, -1f, +1f, +1f, +1f, 1f, 1f,
                        },
                        {
                                +1f, -1f, +1f, +1f, 0f, 1f, -1f, -1f, +1f, +1f, 1f, 1f,
                                +1f, +1f, +1f, +1f, 0f, 0f, -1f, +1f, +1f, +1f, 1f, 0f,
                        },
                        {
                                +1f, -1f, +1f, +1f, 1f, 1f, -1f, -1f, +1f, +1f, 0f, 1f,
                                +1f, +1f, +1f, +1f, 1f, 0f, -1f, +1f, +1f, +1f, 0f, 0f,
                        },
                        {
                                +1f, -1f, +1f, +1f, 1f, 0f, -1f, -1f, +1f, +1f, 0f, 0f,
                                +1f, +1f, +1f, +1f, 1f, 1f, -1f, +1f, +1f, +1f, 0f, 1f,
                        },
                };

                // each variant maps the skybox texture with a different orientation;
                // one of them is picked at random
                Texture skyboxTexture = new Texture(
                        mResourceHelper,
                        new String[]{"skybox.pkm"},
                        false,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_NEAREST,
                        GLES20.GL_NEAREST
                );

                // The skybox material binds the texture under u_Texture.
                mSkyboxMaterial = new Material(
                        mResourceHelper,
                        "skybox_vertex.glsl",
                        "skybox_fragment.glsl"
                );

                mSkyboxMaterial.addTexture( skyboxTexture, "u_Texture" );

                // One variant is picked when the mesh is first built and kept until the mesh is
                // rebuilt.
                mSkyboxMesh = new Mesh(
                        mResourceHelper,
                        4,
                        0,
                        2,
                        0,
                        modelData[ mRandom.nextInt( modelData.length ) ]
                );

                // The skybox is drawn at the camera's position on each frame.
                mSkyboxMesh.setMaterial( mSkyboxMaterial );
            }

            // Built once and drawn each frame with the chosen cockpit type.
            if( mCockpit == null ) {
                mCockpit = new Cockpit( mResourceHelper );
            }

            // build 2d trench beyond the 3d tiles
            if( mTrench2dMesh == null ) {
                // texture coordinate 90.4 repeats the texture once per segment from z 60 to z 512
                float[] modelData = {
                        1.875f, 5f, 512f, 1f, -1f, 0f, 0f, 90.4f, 1f,
                        1.875f, 5f, 60f, 1f, -1f, 0f, 0f, 0f, 1f,
                        1.875f, 0f, 60f, 1f, -1f, 0f, 0f, 0f, 0f,

                        1.875f, 0f, 60f, 1f, -1f, 0f, 0f, 0f, 0f,
                        1.875f, 0f, 512f, 1f, -1f, 0f, 0f, 90.4f, 0f,
                        1.875f, 5f, 512f, 1f, -1f, 0f, 0f, 90.4f, 1f,

                        1.875f, 0f, 512f, 1f, 0f, 1f, 0f, 90.4f, 1f,
                        1.875f, 0f, 60f, 1f, 0f, 1f, 0f, 0f, 1f,
                        -1.875f, 0f, 60f, 1f, 0f, 1f, 0f, 0f, 0f,

                        -1.875f, 0f, 60f, 1f, 0f, 1f, 0f, 0f, 0f,
                        -1.875f, 0f, 512f, 1f, 0f, 1f, 0f, 90.4f, 0f,
                        1.875f, 0f, 512f, 1f, 0f, 1f, 0f, 90.4f, 1f,

                        -1.875f, 0f, 512f, 1f, 1f, 0f, 0f, 90.4f, 1f,
                        -1.875f, 0f, 60f, 1f, 1f, 0f, 0f, 0f, 1f,
                        -1.875f, 5f, 60f, 1f, 1f, 0f, 0f, 0f, 0f,

                        -1.875f, 5f, 60f, 1f, 1f, 0f, 0f, 0f, 0f,
                        -1.875f, 5f, 512f, 1f, 1f, 0f, 0f, 90.4f, 0f,
                        -1.875f, 0f, 512f, 1f, 1f, 0f, 0f, 90.4f, 1f,
                };

                // The aim is normalized on a copy, the same way as for the 3D tiles, so the far
                // trench gets the same light direction.
                Vector3 trenchDirectionalLightAim = new Vector3( TRENCH_DIRECTIONAL_LIGHT_AIM );
                trenchDirectionalLightAim.normalize();

                // build lighting defines for shader chunks
                String defines =
                        // define ambient light
                        "#define AMBIENT_LIGHT_COLOR vec4( " +
                                TRENCH_AMBIENT_LIGHT_COLOR.x + ", " +
                                TRENCH_AMBIENT_LIGHT_COLOR.y + ", " +
                                TRENCH_AMBIENT_LIGHT_COLOR.z + ", 1.0 )\n" +
                        // define directional light
                        "#define DIRECTIONAL_LIGHT_COLOR vec4( " +
                                TRENCH_DIRECTIONAL_LIGHT_COLOR.x + ", " +
                                TRENCH_DIRECTIONAL_LIGHT_COLOR.y + ", " +
                                TRENCH_DIRECTIONAL_LIGHT_COLOR.z + ", 1.0 )\n" +
                        // define directional light aim
                        "#define DIRECTIONAL_LIGHT_AIM vec3( " +
                                trenchDirectionalLightAim.x + ", " +
                                trenchDirectionalLightAim.y + ", " +
                                trenchDirectionalLightAim.z + " )\n";

                // The first wrap mode is GL_REPEAT, unlike the 3D albedo's clamp, because u runs
                // from 0 to 90.4 and is shifted by the scroll offset.
                Texture trenchTexture = new Texture(

                        mResourceHelper,
                        new String[]{"deathstar.pkm"},
                        false,
                        GLES20.GL_REPEAT,
                        GLES20.GL_CLAMP_TO_EDGE,
                        GLES20.GL_NEAREST,
                        GLES20.GL_LINEAR
                );

                // Vertex defines are empty, and only the lighting defines are passed.
                mTrench2dMeshMaterial = new Material(
                        mResourceHelper,
                        "tile_2d_vertex.glsl",
                        "tile_2d_fragment.glsl",
                        "",
                        defines
                );

                mTrench2dMeshMaterial.addTexture( trenchTexture, "u_Albedo" );

                // Six triangles, 9 floats per vertex (position 4, normal 3, texcoords 2): the wall
                // at x = 1.875 facing -x, the floor at y = 0 facing up, and the wall at x = -1.875
                // facing +x, each from z 60 to 512 and 5 high.
                mTrench2dMesh = new Mesh(
                        mResourceHelper,
                        4,
                        3,
                        2,
                        0,
                        modelData
                );

                mTrench2dMesh.setMaterial( mTrench2dMeshMaterial );
            }
        }
    }

    /**
     * Fires the current pattern from the flying camera's smoothed position along +z; the tap
     * coordinates are not used. Nothing happens while beams are disabled or before initialization.
     */
    public void onTap( int x, int y ) {
        if( mRendererInitialized && mLaserBeamEnabled ) {
            // The up vector is the camera's up point minus its position, normalized.
            mTempPosition.set( mFlyingCamera.getPositionSmooth() );
            mTempUp.set( mFlyingCamera.getUpPoint() );
            mTempUp.subtract( mTempPosition );
            mTempUp.normalize();

            // Z crossed with up gives the sideways axis perpendicular to the flight direction and
            // to up.
            mTempRight.set( Vector3.Z );
            mTempRight.cross( mTempUp );

            // With NORMAL at full rate the speed is 26 + 75 = 101 units per second.
            float speed = mSpeed.getRate() + LASERBEAM_SPEED_OFFSET;

            // default
            boolean tl, bl, tr, br;
            tl = bl = tr = br = false;

            // set for pattern
            switch( mLaserBeamPattern ) {
                // Two barrels fire together, one at the bottom left and one at the bottom right.
                case _2X_SIMULTANEOUS: {
                    bl = br = true;
                } break;
                case _2X_ALTERNATING: {
                    // Even taps fire the bottom left barrel, odd taps the bottom right one.
                    if( mLaserBeamPatternIndex % 2 == 0 ) {
                        bl = true;
                    }
                    else {
                        br = true;
                    }
                } break;
                case _4X_SIMULTANEOUS: {
                    tl = bl = tr = br = true;
                } break;
                case _4X_ALTERNATING_HORIZONTAL: {
                    if( mLaserBeamPatternIndex % 2 == 0 ) {
                        tl = bl = true;
                    }
                    else {
                        tr = br = true;
                    }
                } break;
                case _4X_ALTERNATING_VERTICAL: {
                    if( mLaserBeamPatternIndex % 2 == 0 ) {
                        tl = tr = true;
                    }
                    else {
                        bl = br = true;
                    }
                } break;
                case _4X_ALTERNATING_CROSS: {
                    if( mLaserBeamPatternIndex % 2 == 0 ) {
                        tl = br = true;
                    }
                    else {
                        tr = bl = true;
                    }
                } break;
            }

            // Scales the axes into barrel offsets: sideways 0.75 and vertical 0.4 from the camera.
            mTempRight.multiply( LASERBEAM_HORIZONTAL_OFFSET );
            mTempUp.multiply( LASERBEAM_VERTICAL_OFFSET );

            // Each barrel starts at the camera position plus or minus those offsets; mTemp is
            // refilled for each one.
            if( tl ) {
                // start beam top left
                mTemp.set( mTempPosition );
                mTemp.subtract( mTempRight );
                mTemp.add( mTempUp );

                mLaserBeamManager.startBeam(
                        mTemp, Vector3.Z, LASERBEAM_LENGTH,
                        LASERBEAM_WIDTH, speed, mLaserBeamColor
                );
            }

            if( bl ) {
                // start beam bottom left
                mTemp.set( mTempPosition );
                mTemp.subtract( mTempRight );
                mTemp.subtract( mTempUp );

                mLaserBeamManager.startBeam(
                        mTemp, Vector3.Z, LASERBEAM_LENGTH,
                        LASERBEAM_WIDTH, speed, mLaserBeamColor
                );
            }

            if( tr ) {
                // start beam top right
                mTemp.set( mTempPosition );
                mTemp.add( mTempRight );
                mTemp.add( mTempUp );

                mLaserBeamManager.startBeam(
                        mTemp, Vector3.Z, LASERBEAM_LENGTH,
                        LASERBEAM_WIDTH, speed, mLaserBeamColor
                );
            }

            if( br ) {
                // start beam bottom right
                mTemp.set( mTempPosition );
                mTemp.add( mTempRight );
                mTemp.subtract( mTempUp );

                mLaserBeamManager.startBeam(
                        mTemp, Vector3.Z, LASERBEAM_LENGTH,
                        LASERBEAM_WIDTH, speed, mLaserBeamColor
                );
            }

            // Counts every tap, simultaneous patterns included, so an alternating pattern chosen
            // later starts on the current parity.
            ++mLaserBeamPatternIndex;
        }
    }

    /**
     * A null listener is allowed; every use checks for it.
     */
    public synchronized void setAccelerometerListener( AccelerometerListener listener ) {
        mAccelerometerListener = listener;
    }

    /**
     * Places the straight flying camera across the trench: 0 at the left wall's side (+x is
     * screen left), 0.5 in the middle, 1 at the right.
     */
    public void setOffset( float x, boolean preview ) {
        if( !mRendererInitialized ) {
            return;
        }
        if( mCameraBehavior == CameraBehavior.AUTO_PILOT_STRAIGHT ) {
            // x = 0 gives 0.9375, x = 0.5 gives 0, and x = 1 gives -0.9375; preview is not used,
            // and other behaviors ignore the call.
            mFlyingCamera.setPositionRaw( TRENCH_WIDTH_QUARTER * ( 1f - 2f * x ), TRENCH_HEIGHT_QUARTER, 0f );
        }
    }

    /**
     * Reads every renderer preference through mContext, so the context must still be set. Defaults
     * come from string resources, and the boolean defaults count only the exact string "true" as
     * true.
     */
    public synchronized void setPreferences( SharedPreferences sharedPreferences ) {
        // The viewport size lives on each Speed constant, so it is read from the old one before
        // switching.
        final Speed previousSpeed = mSpeed;
        mSpeed = Speed.getSpeed( sharedPreferences.getString(
                mContext.getString( R.string.speed_key ),
                mContext.getString( R.string.speed_default )
        ) );
        if( previousSpeed != null ) {
            // The casts give back the integers stored by setViewportWidthHeight. When the constant
            // is unchanged this rewrites the same size.
            mSpeed.setViewportWidthHeight( (int) previousSpeed.mViewportWidth, (int) previousSpeed.mViewportHeight );
        }

        CameraBehavior newBehavior = CameraBehavior.getBehavior( sharedPreferences.getString(
                mContext.getString( R.string.camera_behavior_key ),
                mContext.getString( R.string.camera_behavior_default )
        ) );

        // The camera jumps to a start point only when the behavior actually changes, so saving
        // other preferences leaves it where it is.
        if( newBehavior != mCameraBehavior ) {
            mCameraBehavior = newBehavior;
            resetFlyingCamera();
        }

        Cockpit.Type type = Cockpit.Type.getType( sharedPreferences.getString(
                mContext.getString( R.string.cockpit_key ),
                mContext.getString( R.string.cockpit_default )
        ) );

        // A cockpit change also resets the camera to the start point of the current behavior.
        if( type != mCockpitType ) {
            mCockpitType = type;
            resetFlyingCamera();
        }

        // The flags are read as booleans, with string defaults turned into booleans.
        mLaserBeamEnabled = sharedPreferences.getBoolean(
                mContext.getString( R.string.laserbeam_enabled_key ),
                mContext.getString( R.string.laserbeam_enabled_default ).equals( "true" )
        );

        mLaserBeamColor = LaserBeam.Color.getColor( sharedPreferences.getString(
                mContext.getString( R.string.laserbeam_color_key ),
                mContext.getString( R.string.laserbeam_color_default )
        ) );

        mLaserBeamPattern = LaserBeamPattern.getPattern( sharedPreferences.getString(
                mContext.getString( R.string.laserbeam_pattern_key ),
                mContext.getString( R.string.laserbeam_pattern_default )
        ) );

        mEnemyFireEnabled = sharedPreferences.getBoolean(
                mContext.getString( R.string.enemy_fire_enabled_key ),
                mContext.getString( R.string.enemy_fire_enabled_default ).equals( "true" )
        );

        mEnemyFireColor = LaserBeam.Color.getColor( sharedPreferences.getString(
                mContext.getString( R.string.enemy_fire_color_key ),
                mContext.getString( R.string.enemy_fire_color_default )
        ) );

        mEnemyFirePattern = EnemyFirePattern.getPattern( sharedPreferences.getString(
                mContext.getString( R.string.enemy_fire_pattern_key ),
                mContext.getString( R.string.enemy_fire_pattern_default )
        ) );
    }

    /**
     * Zoom is reduced by x / 30, so x = 60 lowers it by 2; it only acts while the orbital camera
     * is active.
     */
    public void zoom( float x ) {
        if( mRendererInitialized && mUseOrbitalCamera ) {
            mOrbitalCamera.setZoom( mOrbitalCamera.getZoom() - ( x / 30f ) );
        }
    }
}
