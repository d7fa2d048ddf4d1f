package butterknife.b;

import android.view.View;

/**
 * A {@linkplain View.OnClickListener click listener} that debounces multiple clicks posted in the
 * same frame. A click on one button disables all buttons for that frame.
 */
public abstract class b_2 implements View.OnClickListener {
    /**
     * Shared by every b_2 listener, so one click blocks all of them until the posted reset runs.
     */
    static boolean j = true;

    @Override public final void onClick(View v) {
        if (j) {
            j = false;
            // The reset is queued before a(v) runs, so it stays queued even if a(v) throws.
            v.post(a.j);
            a(v);
        }
    }

    /** Called when a view has been clicked. */
    public abstract void a(View v);
}
