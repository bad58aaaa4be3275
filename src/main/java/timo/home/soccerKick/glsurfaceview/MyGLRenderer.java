/*
 * Renders the scene with one shader program. onSurfaceCreated compiles and links the program,
 * looks up the two matrix uniforms and the three attribute locations, and loads each OBJ asset
 * into direct float buffers. onSurfaceChanged sets the viewport and the projection, and
 * onDrawFrame rebuilds the view matrix from eye and then draws pitch, goal, ball and arrow. The
 * arrays from the constructor and setters are held by reference, so the owner's writes to them
 * show up in the next frame. mAngle is volatile, so an angle set on another thread is seen by the
 * render thread.
 */
package timo.home.soccerKick.glsurfaceview;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timo.home.soccerKick.R;
import timo.home.soccerKick.utils.Model;
import timo.home.soccerKick.utils.Quaternion;
import timo.home.soccerKick.utils.RawResourceReader;
import timo.home.soccerKick.utils.Utils;

/**
 * Draws the pitch, the goal, the spinning ball and the launch arrow with OpenGL ES 2.0, seen from
 * the camera eye toward the goal.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {

    /**
     * The order fixes the PITCH to ARROW indexes, the order in which models and buffers are
     * filled, and the asset read, models/<name>.obj.
     */
    private static final String[] MODELS = {"pitch", "goal", "ball", "arrow"};
    private static final int PITCH = 0, GOAL = 1, BALL = 2, ARROW = 3;
    // Each model has one buffer per attribute: position, colour and normal.
    private static final String[] ATTRIBUTES = {"a_Position", "a_Color", "a_Normal"};
    /**
     * Floats per vertex for each entry of ATTRIBUTES, in the same order: xyz position, RGBA
     * colour, xyz normal.
     */
    private static final int[] ATTRIBUTE_SIZES = {3, 4, 3};

    private final Context mActivityContext;
    /**
     * The camera always aims at this fixed point; only eye changes.
     */
    private final float[] lookAt = {0.0f, 1.22f, -52.5f};
    // These are the view's own arrays, not copies, so the view's changes are drawn.
    private float[][] parameters;
    private float[] soccerPosition;
    private float[] arrowPosition;
    private float[] eye;
    /**
     * Spin axis for the ball's rotateM, y-up until setAxis replaces it.
     */
    private float[] axis = {0, 1, 0};
    /**
     * Ball spin in degrees, fed straight to rotateM.
     */
    private volatile float mAngle;

    /**
     * One scratch model matrix shared by all models, so each model's transform must be built
     * before its drawModel call.
     */
    private final float[] mModelMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mMVMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];

    /**
     * Valid only after onSurfaceCreated has looked them up.
     */
    private int mMVPMatrixHandle;
    private int mMVMatrixHandle;
    private final int[] mAttributeHandles = new int[ATTRIBUTES.length];
    private final Model[] models = new Model[MODELS.length];
    /**
     * Indexed [model][attribute]; direct, native-order buffers so GL can read them.
     */
    private final FloatBuffer[][] buffers = new FloatBuffer[MODELS.length][ATTRIBUTES.length];

    public MyGLRenderer(Context context, float[][] parameters, float[] soccerPosition, float[] arrowPosition, float[] eyeOrigin) {
        this.mActivityContext = context;
        this.parameters = parameters;
        this.soccerPosition = soccerPosition;
        this.arrowPosition = arrowPosition;
        this.eye = eyeOrigin;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.5f, 0.75f, 1.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, R.raw.vertex_shader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, R.raw.fragment_shader));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        mMVPMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVMatrix");
        for (int k = 0; k < ATTRIBUTES.length; k++) {
            mAttributeHandles[k] = GLES20.glGetAttribLocation(program, ATTRIBUTES[k]);
        }

        for (int i = 0; i < MODELS.length; i++) {
            models[i] = new Model("models", MODELS[i] + ".obj", mActivityContext.getAssets());
            // The order must match ATTRIBUTES so buffers[i][k] pairs with mAttributeHandles[k].
            float[][] data = {models[i].positionData, models[i].colorData, models[i].normalData};
            for (int k = 0; k < ATTRIBUTES.length; k++) {
                // Four bytes per float. position(0) rewinds after put, or GL would start reading
                // at the end.
                buffers[i][k] = ByteBuffer.allocateDirect(data[k].length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                buffers[i][k].put(data[k]).position(0);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A 45-degree vertical field, aspect width/height (1080x1920 gives 0.5625), and clipping
        // nearer than 0.1 or farther than 200 units.
        Matrix.perspectiveM(mProjectionMatrix, 0, 45f, (float) width / height, 0.1f, 200f);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Matrix.setLookAtM(mViewMatrix, 0, eye[0], eye[1], eye[2], lookAt[0], lookAt[1], lookAt[2], 0f, 1f, 0f);

        // Pitch and goal are drawn as modelled, with no transform.
        Matrix.setIdentityM(mModelMatrix, 0);
        drawModel(PITCH);
        drawModel(GOAL);

        // Reset first, or the ball's transform would compound onto the last one. translateM then
        // rotateM means vertices are spun about the ball's own centre, then moved.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, soccerPosition[0], soccerPosition[1], soccerPosition[2]);
        Matrix.rotateM(mModelMatrix, 0, mAngle, axis[0], axis[1], axis[2]);
        drawModel(BALL);

        // The launch direction as OdeKick turns the launch speed: azimuth 0 points down -z.
        double elevation = Math.toRadians(parameters[3][0]);
        // Row 3 holds elevation and azimuth in degrees. Elevation 0, azimuth 0 gives (0, 0, -1);
        // azimuth 90 gives (1, 0, 0).
        double azimuth = Math.toRadians(parameters[3][1]);
        // getRotation turns the arrow model's -z direction onto this launch direction.
        Quaternion turn = Utils.getRotation(new double[] {Math.cos(elevation) * Math.sin(azimuth),
                Math.sin(elevation), -Math.cos(elevation) * Math.cos(azimuth)});
        // The arrow model is 1 m long, which stands for 10 m/s.
        float length = parameters[0][0] / 10f;
        // Speed 25 scales the arrow to 2.5 m.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, arrowPosition[0], arrowPosition[1], arrowPosition[2]);
        // For a unit quaternion w = cos(angle/2), so the angle is 2·acos(w): w = 0.7071 gives 90
        // degrees, about the vector part.
        Matrix.rotateM(mModelMatrix, 0, (float) Math.toDegrees(2 * Math.acos(turn.getW())),
                (float) turn.x1, (float) turn.x2, (float) turn.x3);
        // Scaling is applied to the vertices first, so the arrow grows along its own length before
        // it is turned and moved.
        Matrix.scaleM(mModelMatrix, 0, length, length, length);
        drawModel(ARROW);
    }

    private void drawModel(int i) {
        // MV = view·model, then MVP = projection·MV; the shader receives both.
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        // Every model has its own buffers, so all three pointers are set again before each draw.
        for (int k = 0; k < ATTRIBUTES.length; k++) {
            GLES20.glVertexAttribPointer(mAttributeHandles[k], ATTRIBUTE_SIZES[k], GLES20.GL_FLOAT, false, 0, buffers[i][k]);
            GLES20.glEnableVertexAttribArray(mAttributeHandles[k]);
        }
        // The Model's vertex count is drawn as plain triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, models[i].vertices);
    }

    /**
     * Returns the shader handle for glAttachShader.
     */
    private int loadShader(int type, int resId) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, RawResourceReader.readTextFileFromRawResource(mActivityContext, resId));
        GLES20.glCompileShader(shader);
        return shader;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    /**
     * The new array is held, not copied, and drawn live.
     */
    public void setSoccerPosition(float[] soccerPosition) {
        this.soccerPosition = soccerPosition;
    }

    public void setArrowPosition(float[] arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public void setParameters(float[][] parameters) {
        this.parameters = parameters;
    }

    public void setAxis(float[] axis) {
        this.axis = axis;
    }

    public void setCamera(float[] eye) {
        this.eye = eye;
    }
}
