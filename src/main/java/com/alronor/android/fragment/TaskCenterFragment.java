/*
 * Shows the user's task center: loadTaskList posts for the task list, stores the result in
 * selfTaskList, and renderTasks rebuilds the newbie and daily cards from it, with one row per task
 * bound by bindTaskItem. Each row's button starts an action: opening a share or withdraw screen,
 * fetching invite info for a share dialog, or submitting a check-in. Buttons that leave the screen
 * set needsRefresh, so onResume reloads the list once on return. A successful check-in updates its
 * remembered row in place instead of reloading.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.base.network.HttpRequest;
import app.resources.view.ViewInflater;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.CheckinResultBean;
import com.alronor.android.bean.InviteInfoBean;
import com.alronor.android.bean.SelfTaskListBean;
import com.alronor.android.bean.UserTaskBean;
import com.alronor.android.dialog.CheckinSuccessDialog;
import com.alronor.android.dialog.ShareContentDialog;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.BitmapUtils;
import com.alronor.base.fragment.LazyLoadFragment;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

public class TaskCenterFragment extends LazyLoadFragment {

	@BindView(R.id.new_task_card) CardView newTaskCard;
	@BindView(R.id.new_task_container) LinearLayout newTaskContainer;
	@BindView(R.id.task_card) CardView taskCard;
	@BindView(R.id.task_container) LinearLayout taskContainer;

	/**
	 * Last list that loaded successfully; it stays null until the first success, and renderTasks
	 * does nothing while it is null.
	 */
	private SelfTaskListBean selfTaskList;
	/**
	 * Set by the share, withdraw and invite buttons; onResume reloads the list once and then
	 * clears it.
	 */
	private boolean needsRefresh;

	/**
	 * Row and task of the check-in entry, so that submitCheckin can mark it finished without a
	 * reload; each check-in row that is bound overwrites these, so the last one bound wins.
	 */
	private View checkinItemView;
	private UserTaskBean checkinTask;

	private void renderTasks() {
		if (this.selfTaskList == null) {
			return;
		}
		// Both containers are emptied first so that a reload replaces the rows instead of
		// appending duplicates.
		newTaskContainer.removeAllViews();
		taskContainer.removeAllViews();

		if (selfTaskList.newbieTask != null && selfTaskList.newbieTask.size() > 0) {
			this.newTaskCard.setVisibility(View.VISIBLE);
		} else {
			this.newTaskCard.setVisibility(View.GONE);
		}

		if (selfTaskList.dailyTask != null && selfTaskList.dailyTask.size() > 0) {
			this.taskCard.setVisibility(View.VISIBLE);
		} else {
			this.taskCard.setVisibility(View.GONE);
		}

		// Only action types 3, 4, 6 and 7 are shown
		for (int i = 0; selfTaskList.newbieTask != null && i < selfTaskList.newbieTask.size(); i++) {
			UserTaskBean task = selfTaskList.newbieTask.get(i);
			if (task.actionType != 3
					&& task.actionType != 4
					&& task.actionType != 6
					&& task.actionType != 7) {
				continue;
			}
			View view = ViewInflater.inflate(getContext(), R.layout.list_item_user_task);
			bindTaskItem(view, task);
			newTaskContainer.addView(view);
		}

		for (int i = 0; selfTaskList.dailyTask != null && i < selfTaskList.dailyTask.size(); i++) {
			UserTaskBean task = selfTaskList.dailyTask.get(i);
			if (task.actionType != 3
					&& task.actionType != 4
					&& task.actionType != 6
					&& task.actionType != 7) {
				continue;
			}
			View view = ViewInflater.inflate(getContext(), R.layout.list_item_user_task);
			bindTaskItem(view, task);
			taskContainer.addView(view);
		}
	}

	/**
	 * Posts the check-in behind a progress dialog; on code 0 the remembered row is disabled and
	 * shows actionCount/actionCount (for example 1/1), and the success dialog opens only if data
	 * came back.
	 */
	private void submitCheckin() {
		showProgressDialog(getString(R.string.progress_submit));
		HttpRequest<ContentModel<CheckinResultBean>> request = new HttpRequest<>();
		request.setMethod(Request.Method.POST);
		request.setUrl("https://api.app-server.example/huotui/user/sign_in");
		request.setType(new TypeToken<ContentModel<CheckinResultBean>>() {}.getType());
		request.setListener(new Response.Listener<ContentModel<CheckinResultBean>>() {
			@Override
			public void onResponse(ContentModel<CheckinResultBean> response) {
				// The reply can arrive after the fragment is detached, so all UI work is skipped
				// in that case.
				if (!isAdded()) {
					return;
				}
				dismissProgressDialog();
				if (response.getCode() == 0) {
					if (checkinItemView != null && checkinTask != null) {
						TextView countView = checkinItemView.findViewById(R.id.count);
						TextView buttonView = checkinItemView.findViewById(R.id.button);
						buttonView.setEnabled(false);
						buttonView.setText(R.string.task_finished);
						countView.setText(checkinTask.actionCount + "/" + checkinTask.actionCount);
					}

					if (response.getData() != null) {
						new CheckinSuccessDialog(getContext(), response.getData()).show();
					}
				} else {
					showToast(response.getMessage(), true);
				}
			}
		});
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				dismissProgressDialog();
				showToastRes(R.string.toast_network_error, true);
			}
		});
		request.send();
	}

	/**
	 * Fetches invite text, link and icon, then opens a share dialog with a red-packet bitmap as
	 * its image.
	 */
	private void fetchInviteInfo() {
		showProgressDialog(getString(R.string.progress_wait));
		HttpRequest<ContentModel<InviteInfoBean>> request = new HttpRequest<>();
		request.setMethod(Request.Method.POST);
		request.setUrl("https://api.app-server.example/huotui/config/team/invite/info");
		request.setType(new TypeToken<ContentModel<InviteInfoBean>>() {}.getType());
		request.setListener(new Response.Listener<ContentModel<InviteInfoBean>>() {
			@Override
			public void onResponse(ContentModel<InviteInfoBean> response) {
				if (!isAdded()) {
					return;
				}
				dismissProgressDialog();
				if (response != null && response.getCode() == 0 && response.getData() != null) {
					new ShareContentDialog(getContext(), response.getData().title,
							response.getData().description,
							response.getData().url, response.getData().iconUrl,
							BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_red_packet)))
							.show();
					// The cache values are written only after a successful fetch, once the dialog
					// is open.
					ContentCache.setSharedFeedId("");
					ContentCache.setShareSource(11);
				} else {
					showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
				}
			}
		});
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				dismissProgressDialog();
				showToastRes(R.string.toast_network_error, true);
			}
		});
		request.send();
	}

	/**
	 * Runs without a progress dialog; selfTaskList is replaced only on success, so a failed
	 * refresh leaves the previous rows showing.
	 */
	private void loadTaskList() {
		HttpRequest<ContentModel<SelfTaskListBean>> request = new HttpRequest<>();
		request.setMethod(Request.Method.POST);
		request.setUrl("https://api.app-server.example/huotui/self/task/list");
		request.setType(new TypeToken<ContentModel<SelfTaskListBean>>() {}.getType());
		request.setListener(new Response.Listener<ContentModel<SelfTaskListBean>>() {
			@Override
			public void onResponse(ContentModel<SelfTaskListBean> response) {
				if (!isAdded()) {
					return;
				}
				if (response != null && response.getCode() == 0 && response.getData() != null) {
					selfTaskList = response.getData();
					renderTasks();
				} else {
					showToast(response != null ? response.getMessage() : getString(R.string.toast_network_error), true);
				}
			}
		});
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				showToastRes(R.string.toast_network_error, true);
			}
		});
		request.send();
	}

    @OnClick(R.id.back_button)
    void clickBackButton() {
        getActivity().finish();
    }

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_task_center;
	}

	@Override
	public void onResume() {
		super.onResume();
		// needsRefresh is cleared right after loadData starts the asynchronous request, not when
		// the request finishes.
		if (this.needsRefresh) {
			loadData();
			this.needsRefresh = false;
		}
	}

	@Override
	public void loadData() {
		loadTaskList();
	}

	/**
	 * Fills one row: the title, the reward text (awardType 0 uses the rmb format, any other value
	 * uses the fire format), progress as finishCount/actionCount (for example "2/5"), and an icon,
	 * label and click action chosen by actionType.
	 */
	private void bindTaskItem(View item, UserTaskBean task) {
		ImageView iconView = item.findViewById(R.id.icon);
		TextView titleView = item.findViewById(R.id.title);
		TextView amountView = item.findViewById(R.id.amount);
		TextView countView = item.findViewById(R.id.count);
		TextView buttonView = item.findViewById(R.id.button);

		titleView.setText(task.name);
		if (task.awardType == 0) {
			amountView.setText(getString(R.string.task_amount_format_rmb, task.awardAmount));
		} else {
			amountView.setText(getString(R.string.task_amount_format_fire, task.awardAmount));
		}
		countView.setText(task.finishCount + "/" + task.actionCount);

		// Types other than 3, 4, 6 and 7 keep the layout's default icon and button with no click
		// action; renderTasks does not pass them here.
		switch (task.actionType) {
			case 3:
				iconView.setImageResource(R.drawable.ic_task_list_share);
				buttonView.setText(R.string.task_go_share);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Navigator.openUri(getContext(), "lanvarix://home/discovery");
						// Flags a reload for when the user comes back, so that the row's progress
						// reflects what they did elsewhere.
						needsRefresh = true;
					}
				});
				break;
			case 4:
				iconView.setImageResource(R.drawable.ic_task_list_cashout);
				buttonView.setText(R.string.task_go_withdraw);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Navigator.openUri(getContext(), "lanvarix://wallet/cashout");
						needsRefresh = true;
					}
				});
				break;
			case 7: // 邀请朋友
				iconView.setImageResource(R.drawable.ic_task_list_team);
				buttonView.setText(R.string.task_go_invite);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						fetchInviteInfo();
						needsRefresh = true;
					}
				});
				break;
			case 6: // 每日签到
				iconView.setImageResource(R.drawable.ic_task_list_checkin);
				buttonView.setText(R.string.task_go_checkin);
				// No needsRefresh here, because submitCheckin updates this row directly.
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						submitCheckin();
					}
				});
				// The button stays clickable only while progress is incomplete; for example, 0/1
				// enables it.
				buttonView.setEnabled(task.finishCount < task.actionCount);
				checkinItemView = item;
				checkinTask = task;
				break;
			default:
				break;
		}
		// Runs after the switch for every type, so a completed task (for example 3/3) always ends
		// disabled with the finished label, replacing the action text set above.
		if (task.finishCount >= task.actionCount) {
			buttonView.setEnabled(false);
			buttonView.setText(R.string.task_finished);
		}
	}
}
