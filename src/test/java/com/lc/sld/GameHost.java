/*
 * Replays a scripted session against MainActivity under Robolectric and prints what happens, for a
 * person to read rather than for assertions. run fakes the disk stats, follows the splash's
 * started Intent to build the game activity, then sends each script line to step. After each step
 * it idles the main looper and calls report. step turns a line into a back press, a dialog tap, a
 * permission answer or a reflective method call. report prints only what is new since the last
 * step, keeping toasts, dialog and finished as its memory of what it has already shown.
 */
package com.lc.sld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the host's part of a run, as Android and the game's C# code would do it. Launches SplashActivity, starts
 * what its Intent names, then reads the calls file (-Dcalls=FILE), one step a line, fields split by tabs: a
 * MainActivity method and its string arguments, or the player's and the system's words back, tap LABEL, allow, deny.
 * After each step it prints the log, a new toast and a new dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Built from the splash's Intent in run; step and report need it set first, and the cast at 55
     * throws if the splash starts any activity other than MainActivity.
     */
    private MainActivity game;
    /**
     * How many toasts have been printed so far. If the shown count jumps from 1 to 3 within one
     * step, only the latest text is printed and this becomes 3.
     */
    private int toasts;
    /**
     * The last dialog printed, which is also the one tap searches. It stays in place after that
     * dialog is dismissed, until report sees a newer one showing.
     */
    private AlertDialog dialog;
    /**
     * Latch so the finish line is printed once, even though isFinishing stays true for every later
     * step.
     */
    private boolean finished;

    @Test
    public void run() throws Exception {
        // Log lines go to stdout as they are written, so they interleave with the echoed steps.
        ShadowLog.stream = System.out;
        // The data partition's free space is this machine's disk under the app's files.
        File disk = RuntimeEnvironment.getApplication().getFilesDir();
        // registerStats takes counts of 4096-byte blocks, so the byte sizes are divided by 4096.
        // The int cast holds up to 2^31-1 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This also runs delayed tasks, so a splash that starts the game after a delay has done so
        // before the started Intent is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // This is null if the splash started nothing, and the next line then throws.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the Intent lets the activity's getIntent see whatever the splash put in it.
        game = (MainActivity) Robolectric.buildActivity(next, intent).setup().get();
        System.out.println("started " + next.getName() + (splash.isFinishing() ? "; the splash finished" : ""));
        // The calls property must be set, or Paths.get gets null and throws; lines are read as
        // UTF-8.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of -1 keeps trailing empty fields, so "f\ta\t" gives two arguments, "a"
            // and "", not one.
            step(line.split("\t", -1));
            // This runs what the step posted to the main thread, so its toasts and dialogs exist
            // before report looks.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    private void step(String[] words) throws Exception {
        switch (words[0]) {
            case "back":
                game.onBackPressed();
                return;
            case "tap":
                // Buttons are matched by their visible label, in positive, negative, neutral
                // order; the first match is clicked.
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    // getButton gives null for a button the dialog lacks, so those are skipped.
                    Button button = dialog == null ? null : dialog.getButton(which);
                    if (button != null && button.getText().toString().equals(words[1])) {
                        button.performClick();
                        return;
                    }
                }
                System.out.println("no button " + words[1]);
                return;
            case "allow":
            case "deny":
                // This answers the activity's most recent permission request, giving all of its
                // permissions the same result; with no request made, request is null and this step
                // throws.
                ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
                boolean allow = words[0].equals("allow");
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // The app's grant state is changed as well, so later permission checks agree with
                // the result delivered.
                if (allow) {
                    shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(game.getApplication()).denyPermissions(request.requestedPermissions);
                }
                game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            default:
                // getMethods includes inherited public methods. The first one whose name and
                // parameter count match is used, and all arguments are passed as Strings, so a
                // method with other parameter types makes invoke throw.
                for (Method method : MainActivity.class.getMethods()) {
                    if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                        // The cast spreads the array as the arguments instead of passing it as a
                        // single Object.
                        Object value = method.invoke(game, (Object[]) Arrays.copyOfRange(words, 1, words.length));
                        if (method.getReturnType() != void.class) {
                            System.out.println("= " + value);
                        }
                        return;
                    }
                }
                System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
        }
    }

    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed only if it has not been printed before and is still showing. The
        // print needs both a positive and a negative button.
        if (latest != dialog && latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("dialog: " + shadowOf(latest).getTitle() + " [" + latest.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + latest.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        if (game.isFinishing() && !finished) {
            finished = true;
            System.out.println("the game's activity finished");
        }
    }
}
