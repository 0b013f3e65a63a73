/*
 * Binds one saying entry of a list adapter: author avatar and name, member badge, collapsible
 * text, date, image grid, up to five recommended-item slots, the favour strip and the comment
 * list. bind() stores the saying, fills the header views, and then calls bindDeleteButton,
 * bindImages, bindItems, bindFavours and bindComments in turn. Each of these installs click
 * listeners that call BackUserService through ThorManager. Success callbacks update the views and
 * also write back into the bound Saying (hasFavoured, favourNum, CommentNum, comments), so a later
 * rebind of the same object shows the same state. canComment, canFavour and commentDisabledTip
 * come from public setters or from the permission request run by the handler, and they are read
 * only when a button is clicked.
 */
package melrelor.backuser2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserAddCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelCommentResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCancelPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentInfo;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPermissionResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserPraiseResponse;
import com.fenvolin.qualator.buyer.backuser.bean.DeleteSayingRequest;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.jalnelix.android.wdb.backuser.event.BackUserWriteDataEvent;
import com.jalnelix.android.wdb.backuser.view.CommentInputDialog;
import com.jalnelix.android.wdb.backuser.view.CommentLayout;
import com.jalnelix.android.wdb.backuser.view.CommentPopupHelper;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.fenvolin.qualator.buyer.backuser.view.PraiseLayout;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import melrelor.backuserapi.BackUserService;
import melrelor.share.ActivityFinder;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;

public class BackUserSayingHolder extends BaseViewHolder {
    /**
     * Static logger shared by every holder; it records "comment_can_not" when a reply or comment
     * is refused.
     */
    protected static final Logger logger = Logger.getLogger("backuser-list");
    /**
     * Number of recommended-item slots; the constructor reads itemIds[i] for each i below this
     * value, so it must not exceed itemIds.length.
     */
    public final int itemCount = 5;
    private BaseQuickAdapter adapter;
    private TextView praiseCountView;
    private ImageView praiseIcon;
    private LinearLayout praiseButton;
    private TextView replyCountView;
    private ImageView replyIcon;
    private LinearLayout replyButton;
    private TextView dateView;
    private TextView descView;
    private TextView shopNameView;
    private WdImageView headerImage;
    private ImageView memberIcon;
    private NineImageView imageGrid;
    private TextView addImgView;
    private PraiseLayout praiseView;
    private CommentLayout commentView;
    private TextView deleteView;
    /**
     * Working copy of saying.hasFavoured, reset on each bind and flipped by successful praise or
     * cancel calls; it decides which request the praise button sends.
     */
    private boolean hasFavoured;
    /**
     * Layout ids of the five item slots, in display order; itemViews is filled in this same order.
     */
    int[] itemIds = new int[]{R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
    private List<View> itemViews = new ArrayList(itemCount);
    /**
     * Replaced in bind() by the saying's own favour list when that list is non-null, so praise
     * callbacks change the saying's list directly.
     */
    private List<BackUserFavourInfo> favours = new ArrayList();
    /**
     * Replaced in bind() by the saying's comment list when that list is non-null; addComment
     * appends to this list and bindComments deletes from it.
     */
    private List<BackUserCommentInfo> comments = new ArrayList();
    /**
     * Passed to LoginHelper.checkLogin by the reply and praise buttons; any message it receives
     * triggers a permission refresh.
     */
    private Handler handler;
    private Context context;
    private ListSayingResponse.Saying saying;
    /**
     * Favour count shown on the button; bindFavours sets it from favourNum, and praise callbacks
     * add or subtract one and copy it back to the saying.
     */
    private int favourCount;
    /**
     * Combined with the login state in isActionAllowed to gate profile navigation from the avatar
     * and name.
     */
    private boolean allowActions;
    private ImageView topTag;

    /**
     * Unsent text kept from the comment dialog; showReplyDialog shows it instead of the prompt,
     * and a successful addComment clears it.
     */
    private String replyDraft;
    /**
     * Toast text shown when commenting is refused; when it is empty, a built-in default text is
     * used instead.
     */
    private String commentDisabledTip;
    /**
     * Both flags start false, so until a setter or a permission response changes them, the reply
     * button only shows the refusal tip and the praise button does nothing.
     */
    private boolean canComment;
    private boolean canFavour;
    private MoreTextView contentView;
    private View recLayout;

    /**
     * Looks up every child view once so that bind() only sets content and listeners on cached
     * references.
     */
    public BackUserSayingHolder(final Context context, View view, boolean allowActions, BaseQuickAdapter adapter) {
        super(view);
        // The callback ignores the message contents; each message sends a getPermission request
        // for the shop of the currently bound saying.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                BackUserPermissionRequest shoperMsgRequest = new BackUserPermissionRequest();
                // Needs a saying to be bound with a numeric shopId; otherwise Long.parseLong
                // throws NumberFormatException.
                shoperMsgRequest.shopId = Long.parseLong(BackUserSayingHolder.this.saying.shopId);
                ThorManager.getInstance().getService(BackUserService.class).getPermission(shoperMsgRequest, new ThorCallback<BackUserPermissionResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BackUserPermissionResponse backUserPermissionResponse) {
                        // A success overwrites both flags for later clicks; a failure leaves the
                        // previous values in place.
                        BackUserSayingHolder.this.canComment = backUserPermissionResponse.canAddComment;
                        BackUserSayingHolder.this.canFavour = backUserPermissionResponse.canAddFavour;
                    }

                    @Override
                    public void onFailure(ThorException e) {
                    }
                });
                // Returning true marks the message as handled by this callback.
                return true;
            }
        });
        this.context = context;
        this.adapter = adapter;
        this.allowActions = allowActions;
        this.replyCountView = view.findViewById(R.id.tv_reply_txt);
        this.replyIcon = view.findViewById(R.id.tv_reply_img);
        this.replyButton = view.findViewById(R.id.tv_reply);
        this.praiseCountView = view.findViewById(R.id.tv_praise_txt);
        this.praiseIcon = view.findViewById(R.id.tv_praise_img);
        this.praiseButton = view.findViewById(R.id.tv_praise);
        this.recLayout = view.findViewById(R.id.rec_layout);
        this.dateView = view.findViewById(R.id.tv_date);
        this.descView = view.findViewById(R.id.tv_times);
        this.deleteView = view.findViewById(R.id.tv_delete);
        this.memberIcon = view.findViewById(R.id.tv_member);
        this.addImgView = view.findViewById(R.id.tv_add_img);
        this.shopNameView = view.findViewById(R.id.tv_shop_name);
        this.contentView = view.findViewById(R.id.text_expand);
        this.headerImage = view.findViewById(R.id.img_header);
        this.imageGrid = view.findViewById(R.id.img_nine_grid);
        this.topTag = view.findViewById(R.id.good_select_tag_icon);
        this.praiseView = view.findViewById(R.id.praise_layout);
        this.commentView = view.findViewById(R.id.comment_layout);
        // Slot views are added in itemIds order, so itemViews.get(i) is slot i when bindItems
        // pairs slots with items.
        for (int i = 0; i < itemCount; i++) {
            itemViews.add(view.findViewById(itemIds[i]));
        }
    }

    /**
     * 某些操作是否允许操作
     */
    private boolean isActionAllowed() {
        // Used only by the avatar and name click listeners, where an author may navigate even if
        // isActionAllowed is false.
        return allowActions && WdLogin.getInstance().isLogin();
    }

    /**
     * True only when the user is logged in, the user id is non-empty and equals the author's
     * userId. It requires a bound saying and gates the delete button, the add-image link and the
     * display of invalid items.
     */
    private boolean isAuthor() {
        return WdLogin.getInstance().isLogin() && !TextUtils.isEmpty(WdLogin.getInstance().getUserId()) && WdLogin.getInstance().getUserId().equals(saying.authorInfo.userId);
    }


    /**
     * Read at click time, so a change takes effect on the next reply click without a rebind.
     */
    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setCommentDisabledTip(String commentDisabledTip) {
        this.commentDisabledTip = commentDisabledTip;
    }

    public void setCanFavour(boolean canFavour) {
        this.canFavour = canFavour;
    }

    /**
     * Called for each position shown; it reinstalls every listener so the listeners capture the
     * newly bound saying instead of the one the holder showed before.
     */
    public void bind(final ListSayingResponse.Saying saying, final int position) {
        this.saying = saying;
        this.headerImage.load(saying.authorInfo.userHeadUrl);
        // Avatar and name share one behaviour: a "shop_back_user" click event carrying the
        // author's userId, then navigation to that user's profile. The click is ignored unless
        // actions are allowed or the viewer is the author.
        this.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BackUserSayingHolder.this.isActionAllowed() || BackUserSayingHolder.this.isAuthor()) {
                    HashMap<String, String> props = new HashMap();
                    props.put("userId", saying.authorInfo.userId);
                    WDUT.commitClickEvent("shop_back_user", props);
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/person_profile?userId=" + saying.authorInfo.userId);
                }
            }
        });
        this.shopNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BackUserSayingHolder.this.isActionAllowed() || BackUserSayingHolder.this.isAuthor()) {
                    HashMap<String, String> props = new HashMap();
                    props.put("userId", saying.authorInfo.userId);
                    WDUT.commitClickEvent("shop_back_user", props);
                    Nav.from(v.getContext()).toUri("weidianbuyer://wdb/person_profile?userId=" + saying.authorInfo.userId);
                }
            }
        });
        // A pinned saying shows the tag icon and narrows the name to 180dp instead of 200dp,
        // making room for the icon.
        if (this.saying.top) {
            this.topTag.setVisibility(View.VISIBLE);
            this.shopNameView.setMaxWidth(AppUtil.DensityUtil.dip2px(this.context, 180.0F));
        } else {
            this.topTag.setVisibility(View.GONE);
            this.shopNameView.setMaxWidth(AppUtil.DensityUtil.dip2px(this.context, 200.0F));
        }
        // Zero or negative counts show the plain label instead of a number; positive counts go
        // through ActivityFinder.formatCount.
        if (this.saying.CommentNum > 0) {
            this.replyCountView.setText(ActivityFinder.formatCount(saying.CommentNum));
        } else {
            this.replyCountView.setText("评论");
        }
        if (this.saying.favourNum > 0) {
            this.praiseCountView.setText(ActivityFinder.formatCount(saying.favourNum));
        } else {
            this.praiseCountView.setText("赞同");
        }
        // Sets the pressed colour, icon and background for a favoured saying and the normal set
        // otherwise; praise and cancelPraise switch between these same sets.
        this.hasFavoured = this.saying.hasFavoured;
        if (hasFavoured) {
            this.praiseCountView.setTextColor(Color.parseColor("#FE5A4C"));
            this.praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_press_icon);
            this.praiseButton.setBackgroundResource(R.drawable.wdb_backuser_reply_button_press_bg);
        } else {
            this.praiseCountView.setTextColor(Color.parseColor("#646A7D"));
            this.praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_icon);
            this.praiseButton.setBackgroundResource(R.drawable.wdb_backuser_reply_button_bg);
        }

        this.shopNameView.setText(this.saying.authorInfo.userNickName);
        // Levels 0 to 3 select one of four badge drawables; any other level hides the badge.
        // memberInfo must be non-null.
        int memberType = saying.authorInfo.memberInfo.level;
        switch (memberType) {
            case 0:
                this.memberIcon.setVisibility(View.VISIBLE);
                this.memberIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.wdb_backuser_normal));
                break;
            case 1:
                this.memberIcon.setVisibility(View.VISIBLE);
                this.memberIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.wdb_backuser_silver));
                break;
            case 2:
                this.memberIcon.setVisibility(View.VISIBLE);
                this.memberIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.wdb_backuser_gold));
                break;
            case 3:
                this.memberIcon.setVisibility(View.VISIBLE);
                this.memberIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.wdb_backuser_black));
                break;
            default:
                this.memberIcon.setVisibility(View.GONE);
        }
        this.descView.setText(this.saying.authorInfo.userDesc);
        this.contentView.getShowTextView().setOpenRegionUrl(false);
        this.contentView.setText(this.saying.text, saying.isCollsped);
        // Writes each expand or collapse back into the saying, so a recycled holder bound to this
        // saying again restores the same state through changeCollapsed.
        this.contentView.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isCollapsed) {
                saying.isCollsped = isCollapsed;
            }
        });
        this.contentView.changeCollapsed(saying.isCollsped);
        this.contentView.getShowTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("comment_detail");
                Nav.from(context).toUri("weidianbuyer://wdb/repur_say_detail?sayingId=" + saying.id);
            }
        });
        // getDayType returns 1 for today and 2 for yesterday. Every other value, including 3,
        // falls through to a yyyy.MM.dd date in the default locale and time zone.
        int dayType = this.getDayType(this.saying.createTime);
        if (dayType == 1) {
            this.dateView.setText("今天");
        } else if (dayType == 2) {
            this.dateView.setText("昨天");
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String date = simpleDateFormat.format(new Date(saying.createTime));
            this.dateView.setText(date);
        }
        // Proceeds only if checkLogin passes. With commenting allowed, it logs type 0 for the
        // author and 1 for others and opens the dialog with commentId -1, which marks a top-level
        // comment. Otherwise it shows the tip and logs type 2.
        this.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHelper.checkLogin(context, handler)) {
                    if (canComment) {
                        Map<String, String> data = new HashMap();
                        if (WdLogin.getInstance().getUserId().equals(BackUserSayingHolder.this.saying.authorInfo.userId)) {
                            data.put("type", "0");
                        } else {
                            data.put("type", "1");
                        }

                        WDUT.commitClickEvent("shop_back_reply", data);
                        showReplyDialog(-1L, saying.authorInfo.userNickName);
                    } else {
                        String tip = TextUtils.isEmpty(commentDisabledTip) ? "目前只有回头客才能评论哦" : commentDisabledTip;
                        ToastUtils.show(context, tip, Toast.LENGTH_SHORT);
                        HashMap<String, String> commentdata = new HashMap<>();
                        commentdata.put("type", "2");
                        WDUT.commitClickEvent("shop_back_reply", commentdata);
                        logger.i("comment_can_not");
                    }
                }

            }
        });
        // A null list becomes a fresh empty list held only by this holder and is not stored back
        // into the saying.
        if (this.saying.comments != null) {
            this.comments = this.saying.comments;
        } else {
            this.comments = new ArrayList();
        }

        if (this.saying.favours != null) {
            this.favours = this.saying.favours;
        } else {
            this.favours = new ArrayList();
        }
        // Tapping anywhere else on the row opens the same detail page as tapping the text.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.commitClickEvent("comment_detail");
                Nav.from(context).toUri("weidianbuyer://wdb/repur_say_detail?sayingId=" + saying.id);
            }
        });
        // These calls depend on the fields set above, for example bindComments reads
        // this.comments, so they must stay after those assignments.
        bindDeleteButton(position);
        bindImages(saying.imgList, saying.shopId);
        bindItems(saying.recItems);
        bindFavours(this.favours, saying.favourNum);
        bindComments(position, this.comments);


    }

    /**
     * Only the author sees the delete link. Confirming sends deleteSaying and, on a true result,
     * removes the saying from the adapter by object identity.
     */
    private void bindDeleteButton(final int position) {
        if (isAuthor()) {
            this.deleteView.setVisibility(View.VISIBLE);
            this.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    (new AlertDialog.Builder(view.getContext())).setTitle("提示").setMessage("确认删除这条说说吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Captures the saying being confirmed, so the adapter removal targets
                            // it even if the holder is rebound before the response arrives.
                            final ListSayingResponse.Saying target = saying;
                            DeleteSayingRequest deleteRequest = new DeleteSayingRequest();
                            deleteRequest.sayingId = saying.id + "";
                            ThorManager.getInstance().getService(BackUserService.class).deleteSaying(deleteRequest, new ThorCallback<Boolean>() {
                                @Override
                                public void onSuccess(ThorStatus thorStatus, Boolean result) {
                                    // A false result still reaches here as a success, so a failure
                                    // toast is shown, the adapter data is left alone and the clear
                                    // event is still posted.
                                    ToastUtils.show(context, result ? "删除说说成功~" : "删除失败，请重试~", Toast.LENGTH_SHORT);
                                    HashMap data = new HashMap();
                                    WDUT.commitClickEvent("shop_back_delete", data);
                                    if (result) {
                                        // index is the saying's current data index, looked up when
                                        // the response arrives. The adapter counts header views
                                        // too, so with one header data index 2 is adapter
                                        // position 3.
                                        int index = adapter.getData().indexOf(target);
                                        if (index >= 0) {
                                            adapter.getData().remove(index);
                                            adapter.notifyItemRemoved(index + adapter.getHeaderLayoutCount());
                                        }
                                    }

                                    // Posts "backuser_write_data_clear" with the holder's current
                                    // saying id after every successful response, for listeners
                                    // elsewhere in the app.
                                    BackUserWriteDataEvent clearData = new BackUserWriteDataEvent();
                                    clearData.sayId = BackUserSayingHolder.this.saying.id;
                                    WDMessager.getInstance().post("backuser_write_data_clear", clearData);
                                }

                                @Override
                                public void onFailure(ThorException e) {
                                    // Network or service errors show the error description; the
                                    // list is unchanged.
                                    ToastUtils.show(context, e.getDescription(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
        } else {
            // Clearing the listener keeps a recycled holder from keeping a delete action set for
            // an earlier saying by the same author.
            this.deleteView.setVisibility(View.GONE);
            this.deleteView.setOnClickListener(null);
        }

    }

    /**
     * A non-empty list shows the grid with a new NineImgAdapter on every bind. An empty or null
     * list hides the grid and shows an add-image link only to the author.
     */
    private void bindImages(final List<String> images, final String shopId) {
        if (images != null && !images.isEmpty()) {
            this.addImgView.setOnClickListener(null);
            this.addImgView.setVisibility(View.GONE);
            this.imageGrid.setVisibility(View.VISIBLE);
            NineImgAdapter nineImgAdapter = new NineImgAdapter() {
                @Override
                public void defineImg(Context context, WdImageView imageView, Object item) {
                    this.loadImage(context, imageView, (String) item);
                }

                public void loadImage(Context context, WdImageView imageView, String item) {
                    imageView.load(item);
                }

                @Override
                public void ItemClick(Context context, WdImageView imageView, int position, Object item) {
                    this.onImageClick(context, imageView, position, (String) item);
                }

                public void onImageClick(Context context, WdImageView imageView, int position, String item) {
                    WDUT.commitClickEvent("shop_back_pic");
                    // Copies the URLs into an ArrayList because Bundle.putStringArrayList takes
                    // that type; the viewer opens at the tapped position.
                    ArrayList arrayList = new ArrayList();
                    arrayList.addAll(images);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("listUrl", arrayList);
                    bundle.putInt("position", position);
                    WDBRoute.commentImage(BackUserSayingHolder.this.context, bundle);
                }
            };
            imageGrid.setAdapter(nineImgAdapter);
            imageGrid.setImgData(images);
        } else {
            if (isAuthor()) {
                this.addImgView.setVisibility(View.VISIBLE);
                this.addImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDUT.commitClickEvent("shop_back_add_pic");
                        Bundle bundle = new Bundle();
                        // The edit screen gets the whole saying as a Serializable, plus the shopId
                        // passed to bindImages.
                        bundle.putSerializable("saying_model", BackUserSayingHolder.this.saying);
                        bundle.putString("shopId", shopId);
                        WDBRoute.backUserEdit(BackUserSayingHolder.this.context, bundle);
                    }
                });
            } else {
                this.addImgView.setVisibility(View.GONE);
                this.addImgView.setOnClickListener(null);
            }

            imageGrid.setVisibility(View.GONE);
        }

    }

    /**
     * A null or empty list hides the whole section. Otherwise each of the five slots is paired
     * with the item at the same index, and items past the fifth are ignored.
     */
    private void bindItems(final List<BackBuyListResponse.Item> items) {
        if (items != null && items.size() != 0) {
            recLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemViews.size(); i++) {
                // Slots past the end of the list stay visible but are cleared. For example, with
                // two items, slots 0 and 1 are filled and slots 2 to 4 show an empty image, no
                // price and no click action.
                if (i >= items.size()) {
                    View view = itemViews.get(i);
                    view.setVisibility(View.VISIBLE);
                    WdImageView img = view.findViewById(R.id.item_img);
                    TextView price = view.findViewById(R.id.item_price);
                    View invalidLayer = view.findViewById(R.id.over_layer);
                    img.load("");
                    price.setText("");
                    invalidLayer.setVisibility(View.GONE);
                    img.setOnClickListener(null);
                } else {
                    View view = itemViews.get(i);
                    final BackBuyListResponse.Item item = items.get(i);
                    // A null entry hides its slot, so later items keep their own slot index and do
                    // not shift left.
                    if (item == null) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        WdImageView img = view.findViewById(R.id.item_img);
                        TextView price = view.findViewById(R.id.item_price);
                        View invalidLayer = view.findViewById(R.id.over_layer);
                        invalidLayer.setVisibility(View.GONE);
                        img.load(item.itemMainPic);
                        // The author sees an invalid item greyed out, with its invalid text and
                        // the overlay; other viewers see the slot hidden. Either way, the image
                        // has no click action.
                        if (item.isInvalid()) {
                            if (this.isAuthor()) {
                                img.setEnabled(false);
                                price.setText(item.getInvlidText());
                                view.setVisibility(View.VISIBLE);
                                invalidLayer.setVisibility(View.VISIBLE);
                            } else {
                                invalidLayer.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                            }
                            img.setOnClickListener(null);
                        } else {
                            final String itemId = item.itemId;
                            // Re-enables the image because a recycled slot may have been disabled
                            // by an invalid item earlier.
                            img.setEnabled(true);
                            price.setText("￥" + item.getItemPriceFormat());
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // NullMap is used for the tracking properties, and a plain
                                    // HashMap carries product_id to the goods detail route.
                                    NullMap<String, String> properties = new NullMap();
                                    properties.put("itemId", itemId);
                                    properties.put("shopId", BackUserSayingHolder.this.saying.shopId);
                                    WDUT.commitClickEvent("shop_back_item", properties);
                                    Map<String, String> params = new HashMap();
                                    params.put("product_id", itemId);
                                    WDBRoute.goodsDetail(BackUserSayingHolder.this.context, params);
                                }
                            });
                        }
                    }
                }
            }
        } else {
            recLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Resets favourCount from the bound value on each bind. A click needs login and canFavour;
     * then hasFavoured chooses cancelPraise (logged as type 1) or praise (logged as type 0).
     */
    private void bindFavours(final List<BackUserFavourInfo> favourList, int favourNum) {
        this.praiseView.setFavourData(favourList, favourNum);
        this.favourCount = favourNum;
        this.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHelper.checkLogin(context, handler) && canFavour) {
                    if (hasFavoured) {
                        HashMap data = new HashMap();
                        data.put("type", "1");
                        WDUT.commitClickEvent("shop_back_zan", data);
                        BackUserSayingHolder.this.cancelPraise(favourList);
                    } else {
                        HashMap data = new HashMap();
                        data.put("type", "0");
                        WDUT.commitClickEvent("shop_back_zan", data);
                        BackUserSayingHolder.this.praise(favourList);
                    }
                }

            }
        });
    }

    /**
     * On success it switches to the pressed style, adds one to the count, puts the returned favour
     * at the front of the list and copies the flag and count back to the saying. For example,
     * favourNum 4 becomes 5 and the new favour is shown first.
     */
    private void praise(final List<BackUserFavourInfo> favourList) {
        BackUserPraiseRequest commentData = new BackUserPraiseRequest();
        commentData.sayingId = this.saying.id;
        ThorManager.getInstance().getService(BackUserService.class).praise(commentData, new ThorCallback<BackUserPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserPraiseResponse result) {
                BackUserSayingHolder.this.praiseCountView.setTextColor(Color.parseColor("#FE5A4C"));
                BackUserSayingHolder.this.praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_press_icon);
                BackUserSayingHolder.this.praiseButton.setBackgroundResource(R.drawable.wdb_backuser_reply_button_press_bg);
                BackUserSayingHolder.this.favourCount++;
                BackUserSayingHolder.this.praiseCountView.setText(ActivityFinder.formatCount(BackUserSayingHolder.this.favourCount));
                BackUserSayingHolder.this.hasFavoured = true;
                favourList.add(0, result.favour);
                BackUserSayingHolder.this.praiseView.setFavourData(favourList, BackUserSayingHolder.this.favourCount);
                BackUserSayingHolder.this.saying.hasFavoured = BackUserSayingHolder.this.hasFavoured;
                BackUserSayingHolder.this.saying.favourNum = BackUserSayingHolder.this.favourCount;
            }

            @Override
            public void onFailure(ThorException e) {
                // Error code 8006 sets the favoured flag and pressed style without changing the
                // count, the list or the saying. Other errors show their description if it is
                // non-empty.
                if (e.getCode() == 8006) {
                    BackUserSayingHolder.this.hasFavoured = true;
                    BackUserSayingHolder.this.praiseCountView.setTextColor(Color.parseColor("#FE5A4C"));
                    BackUserSayingHolder.this.praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_press_icon);
                    BackUserSayingHolder.this.praiseButton.setBackgroundResource(R.drawable.wdb_backuser_reply_button_press_bg);
                } else if (!TextUtils.isEmpty(e.getDescription())) {
                    ToastUtils.show(context, e.getDescription());
                }

            }
        });
    }

    /**
     * On success it restores the normal style and subtracts one from the count. At zero or below
     * it shows the label instead of a number; for example, 1 becomes 0 and the label appears.
     */
    private void cancelPraise(final List<BackUserFavourInfo> favourList) {
        BackUserPraiseRequest commentData = new BackUserPraiseRequest();
        commentData.sayingId = this.saying.id;
        ThorManager.getInstance().getService(BackUserService.class).cancelPraise(commentData, new ThorCallback<BackUserCancelPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserCancelPraiseResponse result) {
                BackUserSayingHolder.this.praiseCountView.setTextColor(Color.parseColor("#646A7D"));
                BackUserSayingHolder.this.praiseIcon.setImageResource(R.drawable.wdb_backuser_praise_icon);
                BackUserSayingHolder.this.praiseButton.setBackgroundResource(R.drawable.wdb_backuser_reply_button_bg);
                BackUserSayingHolder.this.favourCount--;
                if (BackUserSayingHolder.this.favourCount <= 0) {
                    BackUserSayingHolder.this.praiseCountView.setText("赞同");
                } else {
                    BackUserSayingHolder.this.praiseCountView.setText(ActivityFinder.formatCount(BackUserSayingHolder.this.favourCount));
                }
                BackUserSayingHolder.this.hasFavoured = false;
                // Removes the first favour whose author id, as a string, matches the current user;
                // the break ends the for-each loop before its iterator can throw
                // ConcurrentModificationException after the removal.
                for (BackUserFavourInfo favour : favourList) {
                    if (WdLogin.getInstance().getUserId().equals("" + favour.authorInfo.userId)) {
                        favourList.remove(favour);
                        break;
                    }
                }
                BackUserSayingHolder.this.praiseView.setFavourData(favourList, BackUserSayingHolder.this.favourCount);
                BackUserSayingHolder.this.saying.hasFavoured = BackUserSayingHolder.this.hasFavoured;
                BackUserSayingHolder.this.saying.favourNum = BackUserSayingHolder.this.favourCount;
            }

            @Override
            public void onFailure(ThorException e) {
                if (!TextUtils.isEmpty(e.getDescription())) {
                    ToastUtils.show(context, e.getDescription());
                }

            }
        });
    }

    /**
     * Passes the list to the layout and sets up reply, view-all and long-press delete handling.
     * The handlers change the same list that addComment appends to.
     */
    private void bindComments(final int position, final List<BackUserCommentInfo> commentList) {
        this.commentView.setData(commentList);
        this.commentView.setOnReplyListener(new CommentLayout.OnReplyListener() {
            @Override
            public void onClick(String userId, long commentId, String userName) {
                // Replying to your own comment, or replying while logged out, does nothing; there
                // is no login prompt here, unlike the reply button.
                if (WdLogin.getInstance().isLogin() && !WdLogin.getInstance().getUserId().equals("" + userId)) {

                    if (canComment) {
                        showReplyDialog(commentId, userName);
                        Map<String, String> data = new HashMap();
                        if (WdLogin.getInstance().getUserId().equals(BackUserSayingHolder.this.saying.authorInfo.userId)) {
                            data.put("type", "0");
                        } else {
                            data.put("type", "1");
                        }

                        WDUT.commitClickEvent("shop_back_reply", data);
                    } else {
                        // Uses the same refusal flow as the reply button, but the default tip
                        // talks about replying instead of commenting.
                        String tip = TextUtils.isEmpty(commentDisabledTip) ? "目前只有回头客才能回复哦" : commentDisabledTip;
                        ToastUtils.show(context, tip, Toast.LENGTH_SHORT);
                        HashMap<String, String> commentdata = new HashMap<>();
                        commentdata.put("type", "2");
                        WDUT.commitClickEvent("shop_back_reply", commentdata);
                        logger.i("comment_can_not");
                    }
                }

            }

            @Override
            public void onViewAll() {
                Nav.from(context).toUri("weidianbuyer://wdb/repur_say_detail?sayingId=" + saying.id);
            }

            @Override
            public void onCommentLongClick(boolean canDelete, final long commentId, final View commentView) {
                // The popup receives canDelete from the layout. Its delete action sends
                // cancelComment for the long-pressed comment id and, on success, removes that row
                // view directly.
                CommentPopupHelper.show(context, commentView, canDelete, new CommentPopupHelper.CommentDeleteListener() {
                    @Override
                    public void onDelete() {
                        WDUT.commitClickEvent("comment_delete");
                        final ListSayingResponse.Saying target = saying;
                        BackUserCancelCommentRequest deleteCommentRequest = new BackUserCancelCommentRequest();
                        deleteCommentRequest.commentId = commentId;
                        ThorManager.getInstance().getService(BackUserService.class).cancelComment(deleteCommentRequest, new ThorCallback<BackUserCancelCommentResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, BackUserCancelCommentResponse backUserDeleteCommentResponse) {
                                BackUserSayingHolder.this.commentView.removeView(commentView);
                                BackUserSayingHolder.this.commentView.requestLayout();
                                // Removes the first list entry with the deleted id; the break
                                // stops iteration right after the removal so the iterator is not
                                // advanced past a changed list.
                                Iterator iterator = commentList.iterator();

                                while (iterator.hasNext()) {
                                    BackUserCommentInfo comment = (BackUserCommentInfo) iterator.next();
                                    if (comment.id == commentId) {
                                        commentList.remove(comment);
                                        break;
                                    }
                                }
                                // When the count reaches zero, the whole comment area is hidden and
                                // the button goes back to its label. A holder rebound meanwhile
                                // keeps its row.
                                target.CommentNum--;
                                if (saying != target) {
                                    return;
                                }
                                if (saying.CommentNum > 0) {
                                    replyCountView.setText(ActivityFinder.formatCount(saying.CommentNum));
                                } else {
                                    replyCountView.setText("评论");
                                    BackUserSayingHolder.this.commentView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                if (!TextUtils.isEmpty(e.getDescription())) {
                                    ToastUtils.show(context, e.getDescription());
                                }
                            }
                        });
                    }
                });
            }

        });
    }

    /**
     * With no draft, the prompt is a general prompt for commentId below zero or "回复" plus the user
     * name otherwise. A saved draft replaces the prompt, and the boolean tells the dialog whether
     * the text is a prompt rather than a draft.
     */
    private void showReplyDialog(final long commentId, String userName) {
        String content = TextUtils.isEmpty(this.replyDraft) ? (commentId < 0L ? "请输入评论内容: " : "回复" + userName + ":") : this.replyDraft;
        CommentInputDialog.getInstance().show(this.context, content, TextUtils.isEmpty(this.replyDraft), new CommentInputDialog.CommentInputListener() {
            @Override
            public void onSubmit(String content) {
                // Uses the saying bound when the submit happens, together with the commentId
                // captured when the dialog was opened.
                addComment(saying.id, commentId, content);
            }

            @Override
            public void onSaveDraft(String content) {
                // Keeps the unsent text in this holder, so reopening the dialog shows it until a
                // comment succeeds.
                replyDraft = content;
            }

        });
    }

    /**
     * Only a positive commentId becomes replyId; -1 and 0 both send null, which makes a top-level
     * comment. The success toast is chosen by the same null test.
     */
    private void addComment(final long sayingId, final long commentId, String content) {
        BackUserAddCommentRequest commentData = new BackUserAddCommentRequest();
        commentData.content = content;
        commentData.sayingId = sayingId;
        if (commentId > 0) {
            commentData.replyId = commentId;
        } else {
            commentData.replyId = null;
        }
        ThorManager.getInstance().getService(BackUserService.class).addComment(commentData, new ThorCallback<BackUserAddCommentResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserAddCommentResponse result) {
                // Appends the returned comment, redraws the layout, shows it, refreshes the whole
                // adapter, clears the draft and adds one to CommentNum on the bound saying.
                BackUserSayingHolder.this.comments.add(result.comment);
                BackUserSayingHolder.this.commentView.setData(BackUserSayingHolder.this.comments);
                BackUserSayingHolder.this.commentView.setVisibility(View.VISIBLE);
                BackUserSayingHolder.this.adapter.notifyDataSetChanged();
                BackUserSayingHolder.this.replyDraft = "";
                BackUserSayingHolder.this.saying.CommentNum++;
                BackUserSayingHolder.this.replyCountView.setText(ActivityFinder.formatCount(BackUserSayingHolder.this.saying.CommentNum));
                if (commentData.replyId == null) {
                    ToastUtils.show(context, "评论成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(context, "回复成功", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Falls back to a generic failure text when the error has no description.
                if (TextUtils.isEmpty(e.getDescription())) {
                    ToastUtils.show(context, "评论失败", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(context, e.getDescription(), Toast.LENGTH_SHORT);
                }

            }
        });
    }


    /**
     * Shifts time by one day (86400000 ms) to test the neighbouring days. If time+1 day is today,
     * the value is from yesterday and 2 is returned; if time-1 day is today, it is from tomorrow
     * and 3 is returned. Otherwise 0 is returned. isToday uses the device's current time zone.
     */
    public int getDayType(long time) {
        return DateUtils.isToday(time) ? 1 : (DateUtils.isToday(time + 86400000L) ? 2 : (DateUtils.isToday(time - 86400000L) ? 3 : 0));
    }
}
