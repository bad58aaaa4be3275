/*
 * Robolectric tests that drive SoccerKick through its buttons, drags on the GL view and the main
 * looper clock, and read results from the two value texts. Frames are paused with a fixed 16 ms
 * delay, so each frames step runs one frame. kick waits for the view's simulation thread, then
 * steps frames until the texts show Goal or Miss. The view's private fields odeThread, odeKick and
 * mRenderer are read by name through ReflectionHelpers, so renaming them breaks these tests.
 */
package timo.home.soccerKick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import timo.home.soccerKick.glsurfaceview.MyGLRenderer;
import timo.home.soccerKick.glsurfaceview.MyGLSurfaceView;
import timo.home.soccerKick.utils.Constants;
import timo.home.soccerKick.utils.Model;

@RunWith(RobolectricTestRunner.class)
public class SoccerKickTest {

    private ActivityController<SoccerKick> controller;
    private SoccerKick activity;
    private MyGLSurfaceView view;

    @Before
    public void start() {
        // The view's frame callback posts itself every frame: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // Matches the 16 ms step in frames, so one step is one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = Robolectric.buildActivity(SoccerKick.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.glView);
    }

    /**
     * Both texts joined with " | ", the form every assertion compares.
     */
    private String texts() {
        return activity.topText.getText() + " | " + activity.bottomText.getText();
    }

    /**
     * Each idleFor moves the main looper clock 16 ms, which releases one frame.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** One drag, 12 px for each unit of the selected row. */
    private void drag(float dx, float dy) {
        // Down and move share event time 0; only the offset from (500, 500) counts.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy, 0));
    }

    private void kick() throws InterruptedException {
        activity.findViewById(R.id.kick).performClick();
        ((Thread) ReflectionHelpers.getField(view, "odeThread")).join();
        // The broadcast arrives when the looper runs; then each frame plays one sample of the path.
        for (int i = 0; i < 2000 && !texts().matches("(Goal|Miss) .*"); i++) {
            // Capped at 2000 frames, about 32 s of clock, so a run that never shows Goal or Miss
            // stops instead of hanging.
            frames(1);
        }
    }

    @Test
    public void startsOnTheSpeedRow() {
        StringBuilder screen = new StringBuilder(texts());
        for (int id : new int[] {R.id.speed, R.id.spinAxis, R.id.spinRate, R.id.angle, R.id.kick}) {
            screen.append(" | [").append(((Button) activity.findViewById(id)).getText()).append(']');
        }
        // Prints the texts and button labels for inspection; only the texts are asserted.
        System.out.println("SoccerKick screen: " + screen);
        assertEquals("Vert 25.0 | Hori NaN", texts());
    }

    @Test
    public void angleButtonShowsTheAngleRow() {
        activity.findViewById(R.id.angle).performClick();
        // The angle row starts at elevation 20 and azimuth 0.
        assertEquals("Vert 20.0 | Hori 0.0", texts());
    }

    @Test
    public void dragChangesTheSpeedUpToItsLimit() {
        // Upward drags raise speed: 12 px is 1 unit, so 25 becomes 26; the next 120 px would add
        // 10, but the value stops at 27.
        drag(0, -12);
        assertEquals("Vert 26.0 | Hori NaN", texts());
        drag(0, -120);
        assertEquals("Vert 27.0 | Hori NaN", texts());
    }

    @Test
    public void framesTurnTheBallByTheSpinRate() {
        MyGLRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        frames(1);
        float before = renderer.getAngle();
        // The second frame measures one frame's turn.
        frames(1);
        // 8 revolutions a second are 2880 degrees a second: 46.08 degrees in a 16 ms frame.
        assertEquals((before + 46.08f) % 360, renderer.getAngle(), 0.01);
    }

    @Test
    public void rendererDrawsTheShippedScene() {
        MyGLRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The renderer uses neither GL argument, so nulls are passed.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        // Same order as the renderer's MODELS. Each model must have faces, a unit first normal and
        // the listed first-vertex colour.
        String[] names = {"pitch", "goal", "ball", "arrow"};
        float[][] colours = {{0.2f, 0.6f, 0.2f}, {1f, 1f, 1f}, {0.1f, 0.2f, 0.8f}, {1f, 0.15f, 0.1f}};
        for (int i = 0; i < names.length; i++) {
            Model model = new Model("models", names[i] + ".obj", activity.getAssets());
            assertTrue(names[i], model.faceNo > 0);
            float[] normal = {model.normalData[0], model.normalData[1], model.normalData[2]};
            assertEquals(names[i], 1.0, Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]), 1e-3);
            assertArrayEquals(names[i], colours[i], new float[] {model.colorData[0], model.colorData[1], model.colorData[2]}, 1e-6f);
        }
    }

    @Test
    public void modelLoadsBareFacesAndLogsAFileItCannotRead() throws Exception {
        // An OBJ with no material and no normals, as the only asset of a second APK.
        File apk = File.createTempFile("bare", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/models/bare.obj"));
            // One triangle, with no material and no normals.
            zip.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Model bare = new Model("models", "bare.obj", assets);
        assertEquals(1, bare.faceNo);
        // The second vertex's x: (1, 0, 0) starts at index 3.
        assertEquals(1f, bare.positionData[3], 0);

        // An unreadable asset must log an error under tag Model without throwing.
        new Model("models", "missing.obj", activity.getAssets());
        assertTrue(ShadowLog.getLogsForTag("Model").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void goalFromScenarioZeroStartsTheNextKickFromScenarioOne() throws Exception {
        activity.findViewById(R.id.angle).performClick();
        // 36 px down lowers elevation by 3 (20 to 17); 180 px sideways moves azimuth by 15 units.
        drag(0, 36);
        drag(-180, 0);
        kick();
        assertTrue(texts(), texts().matches("Goal \\S+ \\| Goal \\S+"));

        kick();
        Object odeKick = ReflectionHelpers.getField(view, "odeKick");
        // After the goal, the next kick starts from scenario one's position.
        assertArrayEquals(new double[] {33.5, 0, -52}, ReflectionHelpers.getField(odeKick, "initPos"), 1e-6);
    }

    @Test
    public void missShowsMissThenTheSelectedRowAfterSixSeconds() throws Exception {
        kick();
        assertTrue(texts(), texts().matches("Miss \\S+ \\| Miss \\S+"));
        // Six seconds after a miss, the texts return to the selected speed row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Vert 25.0 | Hori NaN", texts());
    }

    @Test
    public void kickThatNeverLandsPlaysToTheEndAndMisses() throws Exception {
        // 1080 px is 90 units at 12 px each; the final -24 px raises speed by 2.
        activity.findViewById(R.id.spinAxis).performClick();
        drag(0, 1080);
        activity.findViewById(R.id.angle).performClick();
        drag(0, 180);
        drag(1080, 0);
        activity.findViewById(R.id.speed).performClick();
        drag(0, -24);
        kick();
        assertTrue(texts(), texts().startsWith("Miss"));
    }

    @Test
    public void closingUnregistersTheReceiverAndStopsTheFrames() {
        Intent done = new Intent(Constants.ODE_DONE);
        // One ODE_DONE receiver while the activity lives, none after destroy.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(done).size());
        controller.pause().resume().pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(done).isEmpty());

        MyGLRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        float angle = renderer.getAngle();
        // After destroy, frames no longer turn the ball.
        frames(2);
        assertEquals(angle, renderer.getAngle(), 0);
    }
}
