/*
 * Checks Quaternion's sample main output, and that getRotation's quaternion turns the arrow's (0,
 * 0, -1) onto a unit launch direction, which the renderer relies on.
 */
package timo.home.soccerKick.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class QuaternionTest {

    @Test
    public void sampleClientPrintsTheOperations() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output; finally restores it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Quaternion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("a * b    = w-5.000 x15.000 y5.000 z-5.000"));
    }

    @Test
    public void getRotationTurnsTheArrowOntoTheLaunchDirection() {
        double[] direction = Utils.getUnit(new double[] {1, 2, -3});
        Quaternion turn = Utils.getRotation(direction);
        // Rotates the pure quaternion for -z by q·v·q* and reads the resulting vector.
        double[] arrow = turn.times(new Quaternion(0, 0, 0, -1)).times(turn.conjugate()).getAxis();
        assertArrayEquals(direction, arrow, 1e-9);
    }
}
