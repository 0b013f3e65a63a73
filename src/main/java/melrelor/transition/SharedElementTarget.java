package melrelor.transition;

import android.view.View;

/**
 * Transition name and view of the shared element the preview returns to.
 */
public class SharedElementTarget {

    private String name;
    private View view;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
