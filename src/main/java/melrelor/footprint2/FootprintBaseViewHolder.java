package melrelor.footprint2;

import android.content.Context;
import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * A row of the footprint lists bound to one bean; the callback is its adapter (selection, edit
 * mode, header count).
 */
public abstract class FootprintBaseViewHolder<T> extends BaseViewHolder {
	private final FootprintCallback callback;

	public FootprintBaseViewHolder(View itemView, FootprintCallback callback) {
		super(itemView);
		this.callback = callback;
	}

	public FootprintCallback getCallback() {
		return callback;
	}

	/** The context a tap on the view starts pages from. */
	protected Context contextOf(View view) {
		return view.getContext();
	}

	public abstract void bind(T data, int position);
}
