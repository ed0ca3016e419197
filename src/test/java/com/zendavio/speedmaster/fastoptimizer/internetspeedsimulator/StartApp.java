/*
 * Each round finds a button by its exact text, first in a showing dialog and otherwise in the
 * current screen, then clicks it. If the click started an activity with a component, that activity
 * is built through the manifest and becomes the current screen. Each round then gives background
 * tasks real time and delayed screen steps looper time before printing. Printing walks the view
 * tree depth first and shows only visible views.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command runs it by name. It starts the app from the manifest's
 * launcher entry and prints what the screen shows; then, for each label in -Dclicks (comma
 * separated), it clicks that button, follows the screen the click opens, lets 30 s pass and prints
 * the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = LaunchTest.launch();
        print(screen);
        // An unset property gives an empty string, which split turns into one empty label. That
        // label is skipped, so only the start screen is printed.
        for (String label : System.getProperty("clicks", "").split(",")) {
            if (label.isEmpty())
                continue;
            System.out.println("-- click " + label);
            Dialog dialog = openDialog();
            // A dialog that is still showing takes the click. A dismissed dialog returned by
            // getLatestDialog is ignored.
            View root = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            View button = find(root, label);
            if (button == null)
                throw new IllegalArgumentException("No button " + label);
            button.performClick();
            // An implicit intent without a component, such as a store link, leaves the current
            // screen in place.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                screen = LaunchTest.start(next);
            // Each round sleeps 250 ms and advances 1 s, 30 times. That is about 7.5 s of real
            // time and 30 s of looper time per click.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(250);
                NetworkAnalyzerTest.pass(1);
            }
            print(screen);
        }
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View find(View view, String label) {
        // contentEquals compares the whole label, case included. The first match in depth-first
        // order wins.
        if (view instanceof Button && label.contentEquals(((Button) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void print(Activity screen) {
        // Prints a header such as "== MainActivity: title", with "(closed)" once the screen is
        // finishing.
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + (screen.isFinishing() ? " (closed)" : ""));
        print(screen.getWindow().getDecorView());
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons print as [label] followed by (disabled) when off. Other text views print only
        // non-empty text, and image views print their resource entry name only when they have an
        // id.
        if (view instanceof Button)
            System.out.println("[" + ((Button) view).getText() + (view.isEnabled() ? "]" : "] (disabled)"));
        else if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText());
        else if (view instanceof ImageView && view.getId() != View.NO_ID)
            System.out.println("(shape " + view.getResources().getResourceEntryName(view.getId()) + ")");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
