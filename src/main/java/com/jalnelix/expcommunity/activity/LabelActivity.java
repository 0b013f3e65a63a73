/*
 * Lists a group's topic labels and lets the user add, edit, delete and reorder them. loadLabels
 * fills the labels list that the activity and its adapter share. Adding and editing happen in
 * LabelAddActivity, whose results return through onActivityResult under request code 17, while
 * deletes go to the server from a confirmation dialog. Moves change only the local list and set
 * orderChanged, and the whole order is sent in one saveOrder request when the user leaves by the
 * title-bar back or the system back. Each successful change posts a LabelEvent carrying the
 * current list on the default EventBus.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.dialog.CommonDialog;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.android.wdb.im.ui.view.DividerItemDecoration;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqCancelLabel;
import com.jalnelix.expcommunity.vap.community.model.request.ReqExchangeLabel;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGetLabel;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LabelActivity extends BaseActivity {

	/**
	 * Parsed with Long.parseLong before every request, so it must hold a decimal long; a missing
	 * or non-numeric extra throws NumberFormatException there.
	 */
	private String groupId;
	/**
	 * The activity and LabelAdapter read this list. Any reassignment must be followed by
	 * adapter.setLabels, or the adapter keeps drawing the old list.
	 */
	private List<LabelBean> labels;

	private RecyclerView labelList;
	private Button createTabButton;
	private LabelAdapter adapter;
	private LinearLayout infoLayout;
	/**
	 * Set by any move from a position other than 0 and never reset, so each later exit sends the
	 * full order.
	 */
	private boolean orderChanged = false;
	private CommonTitlebar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);
		groupId = getIntent().getStringExtra("groupId");
		putSpmIntoIntent();
		loadLabels();
	}

	private void putSpmIntoIntent() {
		labelList = findViewById(R.id.recycler_list);
		infoLayout = findViewById(R.id.info_layout);
		createTabButton = findViewById(R.id.create_tab_btn);
		titleBar = findViewById(R.id.title);
		// Starts empty so the adapter has a list to count before the first response arrives.
		labels = new ArrayList<>();
		createTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddLabel();
			}
		});

		titleBar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
			@Override
			public void onBackClick(View v) {
				// Saving is triggered before finish, so the new order is sent on this exit path.
				if (orderChanged) {
					saveOrder();
				}
				finish();
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		labelList.setLayoutManager(linearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		dividerItemDecoration.setPaddingLeft(10);
		dividerItemDecoration.setPaddingRight(10);
		labelList.addItemDecoration(dividerItemDecoration);

		adapter = new LabelAdapter(this, labels);
		labelList.setAdapter(adapter);
	}

	/**
	 * Replaces the list wholesale with the server's. A non-empty list hides the info layout and an
	 * empty one shows it; the create button is made visible only after a successful response.
	 */
	private void loadLabels() {
		ReqGetLabel reqGetLabel = new ReqGetLabel();
		reqGetLabel.groupId = Long.parseLong(groupId);
		VapClient.getInstance().getService(CommunityService.class).getLabels(reqGetLabel, new VapCallback() {
			@Override
			public void onResponse(Object o) {
				handleLabels((List<LabelBean>) o);
			}

			public void handleLabels(List<LabelBean> list) {
				labels = list;
				adapter.setLabels(labels);
				if (list.size() > 0) {
					infoLayout.setVisibility(View.GONE);
				} else {
					infoLayout.setVisibility(View.VISIBLE);
				}
				// at most 7 labels can be created
				if (list.size() >= 7) {
					// Below 7 the button keeps its layout state; only the updateCreateButton(true)
					// call after a delete switches it back explicitly.
					updateCreateButton(false);
				}
				createTabButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(Status error) {
				ToastUtils2.showToast(LabelActivity.this,error.getDescription(),Toast.LENGTH_SHORT);
			}
		});
	}

	private void openAddLabel() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, LabelAddActivity.class);
		bundle.putString("groupId", groupId);
		intent.putExtras(bundle);
		// Add and edit share request code 17, and the result code tells them apart in
		// onActivityResult: 1 for a new label, 2 for an edited one.
		startActivityForResult(intent, 17);
		WDUT.commitClickEvent("group_create");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		createTabButton.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects data with a serializable "label" extra; any other result code under request 17
		// is ignored.
		if (requestCode == 17) {
			switch (resultCode) {
				case 1:
					LabelBean newLabel = (LabelBean) data.getExtras().getSerializable("label");
					// The new label is appended at the end. With 6 labels it becomes index 6, and
					// the count of 7 disables the create button below.
					labels.add(newLabel);
					adapter.setLabels(labels);

					LabelEvent labelEvent1 = new LabelEvent();
					labelEvent1.setmLabelList(labels);
					labelEvent1.setType(3);

					LabelEvent.LabelRefresh labelRefresh1 = new LabelEvent.LabelRefresh();
					labelRefresh1.setNewLabel(newLabel);

					labelEvent1.setLabelRefresh(labelRefresh1);
					EventBus.getDefault().post(labelEvent1);
					if (labels.size() > 0) {
						infoLayout.setVisibility(View.GONE);
					}
					if (labels.size() >= 7) {
						updateCreateButton(false);
					}
					break;
				case 2:
					LabelBean editLabel = (LabelBean) data.getExtras().getSerializable("label");
					// The position comes from the result extras and must be a valid index, or set
					// throws IndexOutOfBoundsException. The label at that index is replaced, so
					// the order stays the same.
					int position = data.getExtras().getInt("position");
					labels.set(position, editLabel);
					adapter.setLabels(labels);
					LabelEvent labelEvent2 = new LabelEvent();
					labelEvent2.setmLabelList(labels);
					labelEvent2.setType(0);

					LabelEvent.LabelRefresh labelRefresh2 = new LabelEvent.LabelRefresh();
					labelRefresh2.setNewLabel(editLabel);

					labelEvent2.setLabelRefresh(labelRefresh2);
					EventBus.getDefault().post(labelEvent2);
					break;
			}
		}
	}

	/**
	 * Only the text, colours and clickability change; the button stays visible either way.
	 */
	private void updateCreateButton(boolean canCreate) {
		if (canCreate) {
			createTabButton.setText("新建分类");
			createTabButton.setBackgroundColor(Color.parseColor("#FE5A4C"));
			createTabButton.setTextColor(Color.parseColor("#FFFFFF"));
			createTabButton.setClickable(true);
		} else {
			createTabButton.setText("分类数量已达上限");
			createTabButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
			createTabButton.setTextColor(Color.parseColor("#BBBBBB"));
			createTabButton.setClickable(false);
		}
	}

	/**
	 * Moves the label one slot up by removing and reinserting it. For [A, B, C] and position 2, C
	 * is removed, giving [A, B], then inserted at 1, giving [A, C, B]. Position 0 does nothing and
	 * leaves orderChanged as it was.
	 */
	private void moveLabelUp(int changePosition) {
		if (changePosition != 0) {
			orderChanged = true;
			LabelBean changeLabel = labels.get(changePosition);
			labels.remove(changePosition);
			labels.add(changePosition - 1, changeLabel);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Passes the label's current fields and its index, so an edit result can be written back to
	 * the same slot.
	 */
	private void openEditLabel(long tagId,String name,String description,int position) {
		Intent intent = new Intent(this, LabelAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		bundle.putLong("tagId", tagId);
		bundle.putString("name",name);
		bundle.putString("description",description);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, 17);
	}

	/**
	 * Opened by a long press on an item. The label captured here is removed from the list once the
	 * server confirms.
	 */
	private void confirmDelete(final LabelBean label, final int position) {
		CommonDialog.builder()
				.setCancelText("取消")
				.setShowCancel(true)
				.setConfirmText("确定删除")
				.setMessage("确定删除该分类?")
				.setOnConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteLabel(label, position);
					}
				})
				.show(this);
	}

	/**
	 * The local list changes only when the server returns true. False leaves everything as it was
	 * with no message, and an error shows its description.
	 */
	private void deleteLabel(final LabelBean label, final int position) {
		WDUT.commitClickEvent("group_create_delete");
		ReqCancelLabel reqCancelLabel = new ReqCancelLabel();
		reqCancelLabel.groupId = Long.parseLong(groupId);
		reqCancelLabel.tagId = label.id;
		VapClient.getInstance().getService(CommunityService.class).cancelLabel(reqCancelLabel, new VapCallback() {
			@Override
			public void onResponse(Object o) {
				handleDeleteResult((Boolean) o);
			}

			public void handleDeleteResult(Boolean result) {
				if (result) {
					adapter.notifyDataSetChanged();
					// Removes by equality with the label captured at long-press time, not by the
					// captured position.
					labels.remove(label);
					adapter.setLabels(labels);
					if (labels.size() == 0) {
						infoLayout.setVisibility(View.VISIBLE);
					}
					LabelEvent labelEvent3 = new LabelEvent();
					labelEvent3.setmLabelList(labels);
					labelEvent3.setType(2);
					EventBus.getDefault().post(labelEvent3);
					// Creation is re-enabled after every successful delete, whatever the remaining
					// count.
					updateCreateButton(true);
				}
			}

			@Override
			public void onError(Status error) {
				ToastUtils2.showToast(LabelActivity.this,error.getDescription(),Toast.LENGTH_SHORT);
			}
		});
	}

	// sends the new order (1-based position per label id) to the server
	private void saveOrder() {
		if (labels != null && labels.size() > 0) {
			WDUT.commitClickEvent("group_create_move");
			// For labels with ids [5, 9, 7] in that order, the map is {5=1, 9=2, 7=3}; if two
			// labels shared an id, only the later position would remain.
			Map<Long, Integer> idLocation = new HashMap<>();
			for (int i = 0; i < labels.size(); i++) {
				idLocation.put(labels.get(i).id, i + 1);
			}
			ReqExchangeLabel reqExchangeLabel = new ReqExchangeLabel();
			reqExchangeLabel.groupId = Long.parseLong(groupId);
			reqExchangeLabel.idLocation = idLocation;
			VapClient.getInstance().getService(CommunityService.class).exchangeLabels(reqExchangeLabel, new VapCallback() {
				@Override
				public void onResponse(Object o) {
					handleSaveResult((Boolean) o);
				}

				// The event is posted only when the server accepts the order; false shows a message.
				public void handleSaveResult(Boolean result) {
					if (!result) {
						ToastUtils2.showToast(LabelActivity.this,"更新列表失败,请稍后再试",Toast.LENGTH_SHORT);
						return;
					}
					LabelEvent.LabelRefresh labelRefresh = new LabelEvent.LabelRefresh();
					// Unlike the add, edit and delete events, this one sets no type, only a tag id
					// of 4 on its refresh.
					labelRefresh.setTagId(4L);
					LabelEvent labelEvent3 = new LabelEvent();
					labelEvent3.setmLabelList(labels);
					labelEvent3.setLabelRefresh(labelRefresh);
					EventBus.getDefault().post(labelEvent3);
				}

				@Override
				public void onError(Status error) {
					// An empty or missing description falls back to the fixed update-failed
					// message.
					if(TextUtils.isEmpty(error.getDescription())){
						ToastUtils2.showToast(LabelActivity.this,"更新列表失败,请稍后再试",Toast.LENGTH_SHORT);
					}else{
						ToastUtils2.showToast(LabelActivity.this,error.getDescription(),Toast.LENGTH_SHORT);
					}

				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first and finishes the screen; the order is then sent the same
		// way as on the title-bar path.
		super.onBackPressed();
		if (orderChanged) {
			saveOrder();
		}
	}

	/**
	 * Holds its own reference to the list; setLabels swaps it and redraws every row.
	 */
	class LabelAdapter extends RecyclerView.Adapter {
		private List<LabelBean> labels;
		private LayoutInflater inflater;

		public LabelAdapter(Context context, List<LabelBean> labels) {
			this.labels = labels;
			inflater = LayoutInflater.from(context);
		}

		public void setLabels(List<LabelBean> labels) {
			this.labels = labels;
			this.notifyDataSetChanged();
		}

		public LabelViewHolder createItemHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.view_label_item, parent, false);
			return new LabelViewHolder(view);
		}

		/**
		 * position is captured when the row is bound. moveLabelUp and setLabels both call
		 * notifyDataSetChanged, so rows are bound again and the captured positions match the list
		 * once more.
		 */
		public void bindItem(LabelViewHolder holder, final int position) {
			holder.labelName.setText("#" + labels.get(position).name + "#");
			holder.countText.setText("(" + labels.get(position).topicNum + ")");
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openEditLabel(labels.get(position).id,labels.get(position).name,labels.get(position).description, position);
					HashMap<String, String> extraParams = new HashMap<>();
					extraParams.put("topicName", labels.get(position).name);
					WDUT.commitClickEvent("group_create_edit", extraParams);
				}
			});
			holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					confirmDelete(labels.get(position), position);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			holder.moveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					moveLabelUp(position);
				}
			});
			// the first label cannot be moved up
			if (position == 0) {
				holder.moveButton.setTextColor(Color.parseColor("#bebebe"));
				holder.moveButton.setEnabled(false);
			} else {
				holder.moveButton.setTextColor(Color.parseColor("#666666"));
				holder.moveButton.setEnabled(true);
			}
		}

		@Override
		public int getItemCount() {
			return labels.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((LabelViewHolder)holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		class LabelViewHolder extends RecyclerView.ViewHolder {
			LinearLayout contentLayout;
			TextView labelName;
			TextView countText;
			TextView editButton;
			TextView moveButton;

			public LabelViewHolder(View itemView) {
				super(itemView);
				contentLayout = itemView.findViewById(R.id.content_layout);
				labelName = itemView.findViewById(R.id.item_label);
				countText = itemView.findViewById(R.id.item_count);
				editButton = itemView.findViewById(R.id.item_edit);
				moveButton = itemView.findViewById(R.id.item_move);
			}
		}
	}
}
