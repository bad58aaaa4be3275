package timo.home.soccerKick;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import timo.home.soccerKick.glsurfaceview.MyGLSurfaceView;

/**
 * The app's start: the 3D view with the two value texts over it, the four selection buttons and
 * Kick.
 */
public class SoccerKick extends Activity {

    public TextView topText, bottomText;
    private MyGLSurfaceView glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soccer_kick);
        topText = findViewById(R.id.topText);
        bottomText = findViewById(R.id.bottomText);
        glView = findViewById(R.id.glView);
        glView.setSKick(this);
        // Starts on row 0, the Speed row, so the texts show it before any button is pressed.
        glView.setSelection(0);
    }

    /**
     * Speed, Spin axis, Spin rate and Angle carry their row of MyGLSurfaceView.parameters as tag.
     */
    public void select(View button) {
        // The tag is read as a string from the layout; a button whose tag is not a whole number
        // makes parseInt throw.
        glView.setSelection(Integer.parseInt((String) button.getTag()));
    }

    public void kick(View button) {
        glView.launchSim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view lets go of its listeners while the activity is still alive, before
        // super.onDestroy runs.
        glView.unregisterListeners();
        super.onDestroy();
    }
}
