// Stand-in for the tutorial bubble library's listener (the library is not served here).
package tutoriallistener;

import android.view.View;

public interface TutorialClickListener {
    /**
     * Called with the target view once the bubble has been dismissed.
     */
    void onClick(View view);
}
