/*
 * Shows a dialog pinned to the bottom of the screen where the user picks up to five of a shop's
 * items and hands the picked items back through SelectListener. newInstance packs the preselected
 * ids, shop id and shop_size into arguments, and onCreate unpacks them. onCreateView builds the
 * views and starts the item request, whose response flags the items whose ids were preselected.
 * Each tap, the clear text and the finish button keep selectedIds and selectedItems in step, and
 * finish passes selectedItems on and dismisses.
 */
package com.fenvolin.qualator.buyer.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.backuser.adapter.RecommendSelectAdapter;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.List;

public class RecommendPopWindow extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Set through setOnSelectListener; while it is null, finish only dismisses.
	 */
	private SelectListener selectListener;
	/**
	 * Replaced in onCreate by the "selectData" argument, or by an empty list when that is missing;
	 * each tap adds or removes one itemId here.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	private TextView selectText;
	private Button finishButton;
	private WdRecyclerView recyclerView;
	private List<BackBuyListResponse.Item> items = new ArrayList<BackBuyListResponse.Item>();
	private RecommendSelectAdapter adapter;
	/**
	 * The Item objects matching selectedIds; after the first tap the finish label counts this
	 * list, while before it the label counts selectedIds.
	 */
	private List<BackBuyListResponse.Item> selectedItems = new ArrayList<BackBuyListResponse.Item>();
	private String shopId;
	/**
	 * Read only in onStart to size the window.
	 */
	private int shopSize;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.RecommendSelectPopup);
		// getArguments() is null unless arguments were set, so the fragment must be created
		// through newInstance.
		selectedIds = getArguments().getStringArrayList("selectData");
		shopId = getArguments().getString("shop_id");
		shopSize = getArguments().getInt("shop_size");
		// A null list becomes empty so later size(), add() and clear() calls work.
		if (selectedIds == null) {
			selectedIds = new ArrayList<>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the window size is set in onStart instead.
		View view = inflater.inflate(R.layout.view_select_recommend, null);
		selectText = view.findViewById(R.id.select_text);
		finishButton = view.findViewById(R.id.finish_button);
		recyclerView = view.findViewById(R.id.recyclerview);

		selectText.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
		// Reflects preselection before the list loads, e.g. two ids give "完成(2)" and an enabled
		// clear text.
		if (selectedIds != null && selectedIds.size() > 0) {
			finishButton.setText("完成(" + selectedIds.size() + ")");
			selectText.setEnabled(true);
			selectText.setTextColor(0xfffe5a4c);
		}

		// Runs after the views are found because the tap handler and the response callback use
		// them.
		setupRecyclerView();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// Height is 100dp plus 102dp per shop, e.g. shopSize 2 gives 304dp; from 4 on it is
			// fixed at 508dp, which equals the formula at exactly 4.
			if (shopSize < 4) {
				params.height = AppUtil.DensityUtil.dip2px(getContext(),
						100 + shopSize * 102f);

			} else {
				params.height = AppUtil.DensityUtil.dip2px(getContext(), 508f);
			}
			window.setAttributes(params);
		}
	}

	/**
	 * Creates the adapter, wires the tap handler, attaches it, then requests the items.
	 */
	private void setupRecyclerView() {
		adapter = new RecommendSelectAdapter();
		adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (selectedItems == null || selectedIds == null) {
					return;
				}

				// at most five items can be selected
				if (!items.get(position).isSelect && selectedIds.size() > 4) {
					ToastUtils.show(getContext(), "最多选择5个商品哦");
					return;
				}

				// Toggles the flag and keeps both lists in step; removal matches the Item object
				// and the id string by equals.
				if (items.get(position).isSelect) {
					items.get(position).isSelect = false;
					selectedItems.remove(items.get(position));
					selectedIds.remove(items.get(position).itemId);
				} else {
					items.get(position).isSelect = true;
					selectedItems.add(items.get(position));
					selectedIds.add(items.get(position).itemId);
				}
				if (selectedItems.size() > 0) {
					selectText.setTextColor(0xfffe5a4c);
					selectText.setEnabled(true);
					finishButton.setText("完成(" + selectedItems.size() + ")");
				} else {
					selectText.setTextColor(0xffcccccc);
					selectText.setEnabled(false);
					finishButton.setText("完成");
				}
				// A full refresh so every check mark is redrawn.
				adapter.notifyDataSetChanged();
			}
		});
		recyclerView.setAdapter(adapter);
		loadBuyItems();
	}

	public void dismissDialog() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Requests the buy list for shopId; the response object is cast to BackBuyListResponse.
	 */
	private void loadBuyItems() {
		BackBuyListRequest request = new BackBuyListRequest();
		request.shopId = shopId;
		VapClient.getInstance().getService(AresService.class).getListBuyItems(request,
				new VapCallback() {

					@Override
					public void onResponse(Object o) {
						BackBuyListResponse response = (BackBuyListResponse) o;
						handleResponse(response);
					}

					// marks the items that were already selected before the list was loaded
					public void handleResponse(BackBuyListResponse response) {
						items = response.items;
						// Example: preselected ids [a, c] and loaded items a, b, c flag a and c
						// and put both into selectedItems.
						if (selectedIds != null && selectedIds.size() > 0) {
							for (int i = 0; i < items.size(); i++) {
								String itemId = items.get(i).itemId;
								for (int j = 0; j < selectedIds.size(); j++) {
									if (itemId.equals(selectedIds.get(j))) {
										items.get(i).isSelect = true;
										selectedItems.add(items.get(i));
									}
								}
							}
						}
						adapter.setNewData(items);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(Status status) {
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Unflags every selected item, empties both lists, resets the label and disables the
			// clear text until the next selection.
			case R.id.select_text:
				if (selectedItems != null) {
					for (BackBuyListResponse.Item item : selectedItems) {
						item.isSelect = false;
						adapter.notifyDataSetChanged();
					}

					if (selectedItems != null) {
						selectedItems.clear();
					}
					if (selectedIds != null) {
						selectedIds.clear();
					}
					finishButton.setText("完成");
					selectText.setEnabled(false);
					selectText.setTextColor(0xffcccccc);
				}
				break;

			case R.id.finish_button:
				// Passes the dialog's own selectedItems list; the dialog is dismissed whether or
				// not a listener is set.
				if (selectListener != null && selectedItems != null) {
					selectListener.onItemsSelected(selectedItems);
				}
				dismissDialog();
				break;
		}
	}

	/**
	 * ids may be null; onCreate then uses an empty list.
	 */
	public static RecommendPopWindow newInstance(ArrayList<String> ids,
			String shopId , int shopSize) {
		RecommendPopWindow fragment = new RecommendPopWindow();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selectData", ids);
		bundle.putString("shop_id", shopId);
		bundle.putInt("shop_size", shopSize);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns this so it can be chained after newInstance.
	 */
	public RecommendPopWindow setOnSelectListener(final SelectListener selectListener) {
		this.selectListener = selectListener;
		return this;
	}

	public interface SelectListener {
		 void onItemsSelected(List<BackBuyListResponse.Item> items);
	}
}
