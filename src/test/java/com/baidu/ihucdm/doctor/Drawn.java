package com.baidu.ihucdm.doctor;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a drawn screen shows to its user. */
public final class Drawn {
    private Drawn() {
    }

    /**
     * The word a button's layout shows on it or just under it (a shown text beside it in its
     * group, on screen, centred on it, starting within its height and 24 px below), or null when none.
     */
    public static String wordOn(View button) {
        // Assumes the parent is a ViewGroup.
        ViewGroup group = (ViewGroup) button.getParent();
        // Checking isShown in the loop condition makes a hidden button give null without
        // inspecting its siblings.
        for (int i = 0; button.isShown() && i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // The button is a child too, so a button that is itself a TextView with text matches
            // its own text. Off-screen or empty labels are skipped.
            if (v instanceof TextView && v.getGlobalVisibleRect(new Rect()) && ((TextView) v).getText().length() > 0) {
                int centreX = v.getLeft() + v.getWidth() / 2;
                // The centre must lie strictly inside the button. Example: a button with top 50
                // and bottom 150 accepts a label top from 50 up to 173.
                if (centreX > button.getLeft() && centreX < button.getRight()
                        && v.getTop() >= button.getTop() && v.getTop() < button.getBottom() + 24) {
                    return ((TextView) v).getText().toString();
                }
            }
        }
        return null;
    }
}
