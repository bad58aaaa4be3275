/*
 * Shows a free-kick scene, lets touch drags tune the kick, and then replays a simulated flight.
 * Drags change one row of the parameters table, chosen by setSelection. Each change is clamped to
 * per-row limits and mirrored into the renderer and the two status texts. launchSim runs OdeKick
 * on its own thread, and its ODE_DONE broadcast returns the landing point and the sampled path.
 * Each Choreographer frame advances the spin angle and, during a replay, moves the ball one
 * sample; after the last sample the shot is scored, the camera glides to the penalty view and
 * back, and the ball is reset.
 */
package timo.home.soccerKick.glsurfaceview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import timo.home.soccerKick.SoccerKick;
import timo.home.soccerKick.ode.OdeKick;
import timo.home.soccerKick.utils.Constants;
import timo.home.soccerKick.utils.Quaternion;

public class MyGLSurfaceView extends GLSurfaceView implements Choreographer.FrameCallback {

    final String TAG = "MyGLSurfaceView";
    /**
     * Drag sensitivity per selection row: each pixel moves a value by 30/360, about 0.083, so a
     * 120-pixel drag changes it by 10.
     */
    private final float[] TOUCH_SCALE_FACTOR = {30f / 360f,30f / 360f,30f / 360f,30f / 360f};
    private SoccerKick soccerKick;
    private MyGLRenderer mRenderer;
    /**
     * The camera glides to penalty after a shot; lookAt is the point calcCamArrowPositions aims
     * the gaze at.
     */
    private final float[] penalty = {0.0f, 1.22f,-43.0f};
    private final float[] lookAt = { 0.0f, 1.22f, -52.5f};

    /**
     * Indexes soccerPosition and advances only after a goal, cycling 0, 1, 2, 0.
     */
    int currentScenario = 0;
    private float[][] soccerPosition = {
            {10f, 0, -30.5f},
            {33.5f, 0, -52},
            {0, 0, 0}
    };
    /**
     * These are scratch vectors filled in place by calcCamArrowPositions. transGaze is also reused
     * by CustomTask for its source-to-target delta, so the two overwrite each other's values.
     */
    private final float[] eyeOrigin = new float[3];
    private final float[] arrowPosition = new float[3];
    private final float[] unitGaze = new float[3];
    protected float[] transGaze = new float[3];
    protected float[] camPos = new float[3];
    protected float[] odePos = new float[3];
    private float mPreviousX;
    private float mPreviousY;
    private long elapsed;
    /**
     * Sample spacing in seconds for getFlightPath; doFrame plays one sample per display frame, so
     * replay speed follows the frame rate rather than dt.
     */
    private double dt = 1./120.;
    private double currentT = 0;
    private int currentIndex = 0;
    private double tMax;
    private double odex;
    private double odey;
    private double odez;
    private boolean doVisual = false;
    private ArrayList<ArrayList<Double>> odeCoords;
    private final double d = 0.218;
    /**
     * Passed to OdeKick as is; the third entry is the area of a circle of radius 0.109 (half of
     * d), about 0.0373.
     */
    private final double[] ballParameters = {d,0.436, Math.PI * Math.pow(0.109,2), 1.177};
    private OdeKick odeKick;
    private Thread odeThread;

    private double w = 16f * Math.PI;
    private float[] spinAxis = {0, 1, 0};
    /**
     * Starts as the very same array as spinAxis; row-1 drags replace it with a newly rotated axis,
     * leaving spinAxis as the unrotated base.
     */
    private float[] currentSpinAxis = spinAxis;
    /**
     * One row per selection: column 0 is dragged vertically and shown as the top text, column 1
     * horizontally and shown as the bottom text. Row 2 column 0 sets the spin in turns per second,
     * row 1 the spin-axis angles in degrees.
     */
    private float[][] parameters = {
            {25f, Float.NaN},
            {0f, 0f},
            {8f, Float.NaN},
            {20f, 0f}
    };
    /**
     * Clamp bounds matching parameters cell by cell, applied after every drag move.
     */
    private final float[][] lowLimits = {
            {15f, Float.NaN},
            {-90f, -90f},
            {-8f, Float.NaN},
            {1f, -180f}
    };
    private final float[][] highLimits = {
            {27f, Float.NaN},
            {90f, 90f},
            {8f, Float.NaN},
            {89f, 180f}
    };
    private int selection = 0;
    /**
     * Nanosecond time of the previous frame, -1 until the first doFrame.
     */
    private long tStamp = -1;
    private long resetTime = -1;
    private double spinrate = -0.2;
    private Handler handler;
    private double angularRate = spinrate * 2 * Math.PI;
    private double currentTheta;
    private Context mActivityContext;

    Choreographer choreographer;

    public MyGLSurfaceView(Context context) {
        super(context);
        this.mActivityContext = context;
        init();
    }

    /**
     * Field initializers have already run, so odeReceiver is assigned here and gets registered.
     * The Handler binds to this thread's looper and later runs the camera and reset posts.
     */
    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mActivityContext = context;
        this.handler = new Handler();

        if (odeReceiver != null) {
            this.mActivityContext.registerReceiver(odeReceiver, new IntentFilter(Constants.ODE_DONE));
        }
        init();
    }


    /**
     * Stores the landing point used for scoring, fetches the path sampled every dt from the latest
     * odeKick, and rewinds the replay so the next frame starts at sample 0.
     */
    private BroadcastReceiver odeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Constants.ODE_DONE)) {
                tMax = intent.getDoubleExtra(Constants.ODE_DONE, 0);
                odex = intent.getDoubleExtra(Constants.ODE_X,0);
                odey = intent.getDoubleExtra(Constants.ODE_Y,0);
                odez = intent.getDoubleExtra(Constants.ODE_Z,0);
                odeCoords = odeKick.getFlightPath(dt);
                currentT = 0.;
                currentIndex = 0;
                doVisual = true;
                resetTime = tStamp + 10_000_000_000L;
            }
        }
    };

    /**
     * Switches which parameters row the drags edit and shows that row's two values.
     */
    public void setSelection(int i) {
        selection = i;
        setTop(parameters[selection][0]);
        setBottom(parameters[selection][1]);
    }
    private void setTop(float val) {
        soccerKick.topText.setText(String.format("Vert %03.1f", val));

    }
    private void setBottom(float val) {
        soccerKick.bottomText.setText(String.format("Hori %03.1f", val));
    }
    private void setTop(float val, String msg) {
        soccerKick.topText.setText(String.format("%s %03.1f", msg, val));
    }
    private void setBottom(float val, String msg) {
        soccerKick.bottomText.setText(String.format("%s %03.1f", msg, val));
    }

    /**
     * Each call builds a new OdeKick and thread. The start point is copied from the current
     * scenario's ball spot, -52.5 is the goal-line z, and the live parameters array is handed
     * over.
     */
    public void launchSim() {
        odeKick = new OdeKick(parameters,ballParameters, currentSpinAxis,
                new double[]{soccerPosition[currentScenario][0],soccerPosition[currentScenario][1],soccerPosition[currentScenario][2]},
                -52.5,mActivityContext);
        odeThread = new Thread(odeKick);
        odeThread.start();
    }

    public void setSKick(SoccerKick soccerKick) {
        this.soccerKick = soccerKick;
    }

    /**
     * Aims the gaze from the ball to lookAt, puts the eye 1.5 units behind the ball and 0.5 up,
     * and sets the arrow 0.25 to the side. For scenario 0, ball (10,0,-30.5): gaze (-10,1.22,-22)
     * has length about 24.2, unit about (-0.413,0.050,-0.909), eye about (10.62,0.42,-29.14).
     */
    private void calcCamArrowPositions() {
        transGaze[0] = lookAt[0] - soccerPosition[currentScenario][0];
        transGaze[1] = lookAt[1] - soccerPosition[currentScenario][1];
        transGaze[2] = lookAt[2] - soccerPosition[currentScenario][2];
        float norm = (float) Math.sqrt(transGaze[0] * transGaze[0] + transGaze[1] * transGaze[1] + transGaze[2] * transGaze[2]);
        unitGaze[0] = transGaze[0] / norm;
        unitGaze[1] = transGaze[1] / norm;
        unitGaze[2] = transGaze[2] / norm;
        eyeOrigin[0] = soccerPosition[currentScenario][0] - unitGaze[0] * 1.5f;
        eyeOrigin[1] = soccerPosition[currentScenario][1] - unitGaze[1] * 1.5f + 0.5f;
        eyeOrigin[2] = soccerPosition[currentScenario][2] - unitGaze[2] * 1.5f;

        // (-gz, gx) is the horizontal gaze turned a quarter turn, so the arrow sits beside the
        // ball at its height.
        arrowPosition[0] = soccerPosition[currentScenario][0] - unitGaze[2] * 0.25f;
        arrowPosition[1] = soccerPosition[currentScenario][1];
        arrowPosition[2] = soccerPosition[currentScenario][2] + unitGaze[0] * 0.25f;
    }

    private void init() {
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        calcCamArrowPositions();

        mRenderer = new MyGLRenderer(mActivityContext, parameters, soccerPosition[currentScenario], arrowPosition, eyeOrigin);

        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(mRenderer);

        // Render the view only when there is a change in the drawing data
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        choreographer = Choreographer.getInstance();
        // Starts the per-frame loop; with RENDERMODE_WHEN_DIRTY nothing redraws unless this loop
        // requests it.
        choreographer.postFrameCallback(this);
    }

    @Override
    public void doFrame(long l) {
        // The first frame only records its time; later frames measure elapsed from the previous
        // one.
        if (tStamp == -1) {
            tStamp = l;
        }
        else {
            elapsed = l - tStamp;
            tStamp = l;

            // Adds parameters[2][0] turns per second as degrees, since 2π/π·180 is 360. At 8 and a
            // 16.7 ms frame, the angle grows about 48 degrees. Java's % keeps the sign, so
            // negative rates give angles in (-360, 0].
            currentTheta = mRenderer.getAngle() + parameters[2][0] * 2 * Math.PI / Math.PI * 180.0 * elapsed / 1_000_000_000.0;
            currentTheta = currentTheta % 360;
            mRenderer.setAngle((float) currentTheta);
        }

        // odeCoords holds x, y and z lists, read in step at currentIndex.
        if (doVisual) {
            odePos[0] = (float) odeCoords.get(0).get(currentIndex).doubleValue();
            odePos[1] = (float) odeCoords.get(1).get(currentIndex).doubleValue();
            odePos[2] = (float) odeCoords.get(2).get(currentIndex).doubleValue();
            mRenderer.setSoccerPosition(odePos);
            currentIndex++;

            // After the last sample the camera glides from the eye to the penalty view. The shot
            // is scored from the broadcast landing point: inside the posts and crossbar and past z
            // = -52.5.
            if (currentIndex >= odeCoords.get(0).size()) {
                doVisual = false;

                handler.post(new CameraDrive(
                        Arrays.copyOf(eyeOrigin, eyeOrigin.length),
                        Arrays.copyOf(penalty, penalty.length)));

                // Inside the goal frame and past the goal line
                if (odex < 3.56 && odex > -3.56 &&
                    odey < 2.34 &&
                    odey > 0  &&
                    odez < -52.499) {
                    // A goal moves to the next ball spot, wrapping from 2 to 0, and recomputes eye
                    // and arrow; a miss keeps the same spot.
                    if (currentScenario < 2) {
                        currentScenario++;
                        calcCamArrowPositions();
                    }
                    else {
                        currentScenario = 0;
                        calcCamArrowPositions();
                    }

                    setTop((float) odex, "Goal");
                    setBottom((float) odey, "Goal");

                } else {
                    setTop((float) odex, "Miss");
                    setBottom((float) odey, "Miss");


                }
                // This eye copy is taken after a goal has recomputed eyeOrigin, so the glide back
                // ends at the new spot's eye. It starts 6 s after the shot ends: 2 s out, then
                // about 4 s on the penalty view.
                handler.postDelayed(new CameraDrive(
                        Arrays.copyOf(penalty, penalty.length),
                        Arrays.copyOf(eyeOrigin, eyeOrigin.length)), 6_000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Puts the ball back at the current scenario's start and restores the
                        // readout that Goal or Miss replaced.
                        mRenderer.setSoccerPosition(soccerPosition[currentScenario]);
                        mRenderer.setArrowPosition(arrowPosition);
                        setTop(parameters[selection][0]);
                        setBottom(parameters[selection][1]);
                    }
                }, 6_000);
            }
        }

        requestRender();
        // The frame callback re-posts itself, so it keeps running until unregisterListeners.
        choreographer.postFrameCallback(this);
    }

    /**
     * Removes the ODE_DONE receiver registered in the constructor and the frame callback.
     */
    public void unregisterListeners() {
        this.mActivityContext.unregisterReceiver(odeReceiver);
        choreographer.removeFrameCallback(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // Only moves change values. Every other action just records the pointer, so the first move
        // after a touch-down measures from the new touch point.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:

                float dx = x - mPreviousX;
                float dy = y - mPreviousY;
                // The larger drag component wins. Upward drags raise column 0, since screen y
                // grows downward, and rightward drags raise column 1.
                if (Math.abs(dy) >= Math.abs(dx)) {
                    parameters[selection][0] -= dy * TOUCH_SCALE_FACTOR[selection];
                }
                else {
                    parameters[selection][1] += dx * TOUCH_SCALE_FACTOR[selection];
                }

                // Rows 0 and 2 clamp only column 0; their NaN second cells are left alone.
                switch (selection) {
                    case 0:
                        parameters[0][0] = parameters[0][0] < lowLimits[0][0] ? lowLimits[0][0] : parameters[0][0];
                        parameters[0][0] = parameters[0][0] > highLimits[0][0] ? highLimits[0][0] : parameters[0][0];
                        break;
                    case 1:
                        parameters[1][0] = parameters[1][0] < lowLimits[1][0] ? lowLimits[1][0] : parameters[1][0];
                        parameters[1][0] = parameters[1][0] > highLimits[1][0] ? highLimits[1][0] : parameters[1][0];
                        parameters[1][1] = parameters[1][1] < lowLimits[1][1] ? lowLimits[1][1] : parameters[1][1];
                        parameters[1][1] = parameters[1][1] > highLimits[1][1] ? highLimits[1][1] : parameters[1][1];
                        break;
                    case 2:
                        parameters[2][0] = parameters[2][0] < lowLimits[2][0] ? lowLimits[2][0] : parameters[2][0];
                        parameters[2][0] = parameters[2][0] > highLimits[2][0] ? highLimits[2][0] : parameters[2][0];
                        break;
                    case 3:
                        parameters[3][0] = parameters[3][0] < lowLimits[3][0] ? lowLimits[3][0] : parameters[3][0];
                        parameters[3][0] = parameters[3][0] > highLimits[3][0] ? highLimits[3][0] : parameters[3][0];
                        parameters[3][1] = parameters[3][1] < lowLimits[3][1] ? lowLimits[3][1] : parameters[3][1];
                        parameters[3][1] = parameters[3][1] > highLimits[3][1] ? highLimits[3][1] : parameters[3][1];
                        break;
                    default:
                        break;
                }

                setTop(parameters[selection][0]);
                setBottom(parameters[selection][1]);
                mRenderer.setParameters(parameters);
                if (selection == 1) {
                    // Rotate the base spin axis: first about z by the horizontal angle, then about x by the vertical angle
                    float horizontalAngle = (float) (parameters[selection][1] / 180f * Math.PI);
                    float verticalAngle = (float) (parameters[selection][0] / 180f * Math.PI);
                    // Unit quaternions (cos a/2, sin a/2 · axis): this one turns about -z, the
                    // next about -x.
                    Quaternion horizontalRotation = new Quaternion(Math.cos(horizontalAngle / 2f), Math.sin(horizontalAngle / 2f) * 0,
                            Math.sin(horizontalAngle / 2f) * 0, Math.sin(horizontalAngle / 2f) * -1);
                    Quaternion verticalRotation = new Quaternion(Math.cos(verticalAngle / 2f), Math.sin(verticalAngle / 2f) * -1,
                            Math.sin(verticalAngle / 2f) * 0, Math.sin(verticalAngle / 2f) * 0);

                    Quaternion axisQuaternion = new Quaternion(0, spinAxis[0], spinAxis[1], spinAxis[2]);
                    // Applies q v q* twice to the base axis (0,1,0) as a pure quaternion. A
                    // horizontal angle of 90 with vertical 0 gives (1,0,0).
                    currentSpinAxis = verticalRotation.times(horizontalRotation.times(axisQuaternion).times(horizontalRotation.conjugate()))
                            .times(verticalRotation.conjugate()).getFloatAxis();

                    mRenderer.setAxis(currentSpinAxis);
                }

                break;

        }

        mPreviousX = x;
        mPreviousY = y;
        return true;
    }

    /**
     * Moves the renderer camera in a straight line from source to target over 2 s, on 10 ms Timer
     * ticks started when the handler runs it. Callers pass copies, so later edits to eyeOrigin or
     * penalty do not bend a drive in progress.
     */
    public class CameraDrive implements Runnable {
        long tStamp;
        long endStamp;
        double scale;
        float[] source;
        float[] target;
        Timer timer;
        CustomTask task;

        public CameraDrive(float[] source, float[] target) {
            this.source = source;
            this.target = target;
            timer = new Timer();
            task = new CustomTask(source, target);
        }

        @Override
        public void run() {
            tStamp = System.nanoTime();
            endStamp = tStamp + 2_000_000_000L;
            timer.scheduleAtFixedRate(task,0,10);
        }

        public class CustomTask extends TimerTask {
            float[] source;
            float[] target;

            public CustomTask(float[] source, float[] target) {
                this.source = source;
                this.target = target;
            }

            @Override
            public void run() {
                // CustomTask has no tStamp field, so this writes the enclosing CameraDrive's.
                tStamp = System.nanoTime();
                // Once past the end, snaps to the exact target and stops the timer.
                if (tStamp >= endStamp) {
                    mRenderer.setCamera(target);
                    timer.cancel();
                    timer.purge();
                }
                else {
                    transGaze[0] = target[0] - source[0];
                    transGaze[1] = target[1] - source[1];
                    transGaze[2] = target[2] - source[2];
                    // Fraction of the 2 s used so far, from 0 to 1. At 500 ms in it is 0.25, so
                    // the camera is a quarter of the way along.
                    double progress = (2_000_000_000L - (endStamp - tStamp)) / 2e9;
                    camPos[0] = (float) (source[0] + transGaze[0] * progress);
                    camPos[1] = (float) (source[1] + transGaze[1] * progress);
                    camPos[2] = (float) (source[2] + transGaze[2] * progress);
                    mRenderer.setCamera(camPos);
                }

            }
        }
    }
}
