package melrelor.footprint2;

import android.view.View;

/** The date row of the goods footprints: the same row as FootprintTimeViewHolder. */
public class TimeViewHolder extends FootprintTimeViewHolder {
	public TimeViewHolder(View itemView, FootprintCallback callback) {
		super(itemView, callback);
	}
}
