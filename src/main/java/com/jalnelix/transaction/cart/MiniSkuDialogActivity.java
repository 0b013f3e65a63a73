/*
 * Shows a dialog where the user picks one SKU of an item, then finishes and broadcasts the choice.
 * onCreate reads item_id and sku_id from the route, binds views and requests item info.
 * updateSelect then renders the response in one of three modes: a single default label, a flat
 * list of SKU titles, or attribute groups whose picked values are matched against each SKU's
 * attribute ids. The click listeners share selection state through skuId, skuTitle, currentIndex,
 * mapIndex, attrIdPool and views, and the confirm button's enabled state is recomputed after each
 * pick. Confirm posts the chosen skuId and title on the mini_sku_select channel.
 */
package com.jalnelix.transaction.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.event.MiniSkuEvent;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.SkuAttrInfoModel;
import com.jalnelix.transaction.vap.cart.model.SkuAttrValueModel;
import com.jalnelix.transaction.vap.cart.model.SkuModel;
import com.jalnelix.transaction.vap.cart.model.SkuValueModel;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoReq;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoResp;
import com.jalnelix.transaction.widget.TransactionFlowLayout;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

public class MiniSkuDialogActivity extends BaseDialogActivity implements IForbidPage {

    private NavLink route;
    /**
     * Defaults to empty so that a route without item_id still sends a request, with an empty id.
     */
    private String itemId = "";
    /**
     * Starts as the sku_id route parameter, used to preselect the previous choice, and is then
     * overwritten by each pick; an empty string means no SKU is chosen.
     */
    private String skuId = "";
    private String skuTitle = "";

    private FrameLayout parentLayout;
    private RelativeLayout dialogLayout;
    private VIcon closeIcon;
    private TextView refreshCart;
    private TextView confirm;
    private TextView skuTitleView;
    private TransactionFlowLayout modelsLayout;
    private ViewStub skuStub1;
    private View skuView1;
    private ViewStub skuStub2;
    private View skuView2;
    private ViewStub skuStub3;
    private View skuView3;
    private TransactionLoadingView loadingView;

    private List<SkuModel> skuLists;
    private List<SkuAttrInfoModel> skuAttrInfoModelList;
    private List<SkuAttrValueModel> skuAttrValueModelList;
    /**
     * Maps an attribute group index to the attrId picked in that group; a group with no pick has
     * no key, so size() counts the groups that have a pick.
     */
    private ArrayMap<Integer, String> attrIdPool = new ArrayMap<>();

    /**
     * Holds the value buttons of each attribute group by group index, so that flushStatus can
     * restyle them.
     */
    private SparseArray<TextView[]> views = new SparseArray<>();

    /**
     * Attribute ids of the SKU named by the route, filled by initSkuIds; updateSelect clicks
     * matching buttons so the previous choice is shown as selected.
     */
    private ArrayList<String> newAttrIds = new ArrayList<>();

    /**
     * Position of the selected button in flat-list mode, or -1 when none is selected.
     */
    private int currentIndex = -1;

    /**
     * Maps an attribute group index to the position of its selected button; SparseIntArray.get
     * returns 0 for a group with no entry.
     */
    private SparseIntArray mapIndex = new SparseIntArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_mini_sku_dialog);

        // 路由解析
        parseRoute(getIntent());
        // Must follow parseRoute, because it reads the route stored there through getRoute.
        readRouteParams();

        // View 的初始化
        bindViews();
        // Needs the fields assigned by bindViews, since it attaches listeners and resizes
        // dialogLayout.
        initViews();

        findViewById(R.id.parent).setVisibility(View.VISIBLE);

        // 数据加载
        loadItemInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置Content的高度为屏幕的3/4
     */
    @Override
    protected void applyContentHeight() {
        // Multiplies before dividing so integer truncation happens once, e.g. a window height of
        // 1921 gives 5763 / 4 = 1440.
        int maxHeight = TransactionUtil.getWindowHeight(this) * 3 / 4;
        ViewGroup root = findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        // Assumes the content root is a FrameLayout; the height is only applied when the child
        // already has layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (params != null) {
            params.height = maxHeight;
            content.setLayoutParams(params);
        }
    }

    private void bindViews() {
        parentLayout = findViewById(R.id.parent);
        dialogLayout = findViewById(R.id.dialog_sku);
        closeIcon = findViewById(R.id.sku_close);
        closeIcon.setIconData("&#xe738;");
        refreshCart = findViewById(R.id.reset_cart);
        confirm = findViewById(R.id.confirm_btn);
        skuTitleView = findViewById(R.id.sku_title);
        modelsLayout = findViewById(R.id.model);
        skuStub1 = findViewById(R.id.stub_sku1);
        skuStub2 = findViewById(R.id.stub_sku2);
        skuStub3 = findViewById(R.id.stub_sku3);
        loadingView = findViewById(R.id.loadingView);
    }

    private void initViews() {
        // Taps on the content root that no child consumes close the dialog, so tapping outside the
        // sheet dismisses it.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        refreshCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSkuView();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendModel();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        updateActDialogHeight();
    }

    private void sendModel() {
        // The isFinishing check keeps a second tap from finishing again and posting a duplicate
        // event.
        if (!isFinishing()) {
            finish();
            // 通知选中的SKU
            MiniSkuEvent event = new MiniSkuEvent();
            // skuId and skuTitle can be empty strings here, for example after clearModel, so
            // receivers get an empty selection rather than null.
            event.skuId = skuId;
            event.skuTitle = skuTitle;
            WDMessager.getInstance().post("mini_sku_select", event);
        }
    }

    private void closeDialog() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 弹窗高度为屏幕的3/4
     */
    protected void updateActDialogHeight() {
        int height;
        // Same three-quarter rule as applyContentHeight, applied to the inner dialog layout rather
        // than the content root.
        height = TransactionUtil.getWindowHeight(this) * 3 / 4;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dialogLayout.getLayoutParams();
        if (params != null){
            params.height = height;
            dialogLayout.setLayoutParams(params);
        }
    }

    private void loadItemInfo() {

        loadingView.showLoading();

        GetItemInfoReq req = new GetItemInfoReq();
        req.setItemId(itemId);
        // The multi-SKU flag is sent as the string "true", not as a boolean.
        req.setIsMutilSku("true");

        ThorLifecycleCallback<GetItemInfoResp> thorCallback = new ThorLifecycleCallback<GetItemInfoResp>(MiniSkuDialogActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, GetItemInfoResp resp) {
                // 转换数据
                onItemInfoLoaded(resp);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the service's description is shown as a toast and the dialog closes,
                // so the user never sees an empty picker.
                showErrorAndClose(e.getDescription());
            }
        };
        ThorService.getCommonThorServer().getItemInfo(req, thorCallback);
    }

    private void onItemInfoLoaded(GetItemInfoResp itemInfoResp) {
        // A null response leaves the loading view showing, because the return comes before it is
        // hidden.
        if (itemInfoResp == null) {
            return;
        }

        closeIcon.setVisibility(View.VISIBLE);
        // buildSkuList must run first, because updateSelect reads getSkuList, which buildSkuList
        // fills. initSkuIds must also run before updateSelect, so that newAttrIds is ready for
        // preselection.
        buildSkuList(itemInfoResp);
        initSkuIds(itemInfoResp.getSkuInfos());
        updateSelect(itemInfoResp.getSkuList(), itemInfoResp.getSkuInfos(), itemInfoResp.getAttrList());

        loadingView.setVisibility(View.GONE);
    }

    /**
     * 由SkuInfos构建Sku列表
     *
     * @param itemInfoResp
     */
    private void buildSkuList(GetItemInfoResp itemInfoResp) {
        List<SkuModel> skuModels = new ArrayList<>();
        if (!CollectionUtil.isEmpty(itemInfoResp.getSkuInfos())) {
            for (SkuAttrInfoModel skuInfo : itemInfoResp.getSkuInfos()) {
                // Copies the instalment fields from the wrapper onto its nested SkuModel, so the
                // list built here carries them.
                skuInfo.skuInfo.pointInstalmentInfo = skuInfo.pointInstalmentInfo;
                skuInfo.skuInfo.instalmentInfo = skuInfo.instalmentInfo;
                skuModels.add(skuInfo.getSkuInfo());
            }
            // The list is replaced only when skuInfos is non-empty; otherwise getSkuList keeps
            // whatever the response already held.
            itemInfoResp.setSkuList(skuModels);
        }
    }

    /**
     * 记录用户上次选中的数据
     *
     * @param skuAttrInfoModelList
     */
    private void initSkuIds(List<SkuAttrInfoModel> skuAttrInfoModelList) {
        // Runs only when the route gave a skuId and newAttrIds has not been filled yet. The first
        // SKU whose skuId matches supplies both the attribute ids to preselect and the title.
        if (!TextUtils.isEmpty(skuId) && skuAttrInfoModelList != null && !skuAttrInfoModelList.isEmpty() && newAttrIds.isEmpty()) {
            for (SkuAttrInfoModel skuAttrInfoModel : skuAttrInfoModelList) {
                if (skuId.equals(skuAttrInfoModel.skuInfo.skuId)) {
                    if (!CollectionUtil.isEmpty(skuAttrInfoModel.attrIds)) {
                        newAttrIds.addAll(skuAttrInfoModel.attrIds);
                    }
                    skuTitle = skuAttrInfoModel.skuInfo.skuTitle;
                    break;
                }
            }
        }
    }

    private void showErrorAndClose(String errorMsg) {
        ToastManager.appDefaultToast(this, errorMsg);
        closeDialog();
    }

    private void updateSelect(List<SkuModel> skuModels, List<SkuAttrInfoModel> attrInfoModels, List<SkuAttrValueModel> skuAttrValueModels) {

        // Clears the old buttons and selection maps so that resetSkuView can call this again to
        // rebuild from scratch.
        modelsLayout.removeAllViews();

        mapIndex.clear();
        attrIdPool.clear();
        views.clear();

        // With neither SKUs nor attribute infos, a single selected placeholder label is shown and
        // skuId stays as it was.
        if ((skuModels == null || skuModels.size() == 0) && (attrInfoModels == null || attrInfoModels.size() == 0)) {
            LayoutInflater lf = LayoutInflater.from(this);
            TextView textView = (TextView) lf.inflate(R.layout.lib_transaction_product_mini_sku_model_item, modelsLayout, false);
            textView.setText("默认型号");
            textView.setSelected(true);
            textView.setTextColor(getResources().getColor(R.color.lib_transaction_white));
            currentIndex = 0;
            modelsLayout.addView(textView);
            return;
        }

        // With no attribute groups, the SKUs are shown as one flat list of titles and picked by
        // position instead of by attribute ids.
        if (CollectionUtil.isEmpty(skuAttrValueModels)) {
            if (skuModels != null && skuModels.size() > 0) {
                skuLists = skuModels;
                LayoutInflater lf = LayoutInflater.from(this);
                final TextView skuViews[] = new TextView[skuModels.size()];
                // A single SKU is selected at once, with no click listener, so it cannot be
                // deselected.
                if (skuModels.size() == 1) {
                    SkuModel skuModel = skuModels.get(0);
                    skuViews[0] = (TextView) lf.inflate(R.layout.lib_transaction_product_mini_sku_model_item, modelsLayout, false);
                    skuViews[0].setText(skuModel.getSkuTitle());
                    skuViews[0].setTag(0);
                    skuViews[0].setSelected(true);
                    skuViews[0].setTextColor(getResources().getColor(R.color.lib_transaction_white));
                    currentIndex = 0;
                    selectModel(0);
                    modelsLayout.addView(skuViews[0]);
                } else {
                    for (int i = 0; i < skuModels.size(); i++) {
                        SkuModel itemSku = skuModels.get(i);
                        skuViews[i] = (TextView) lf.inflate(R.layout.lib_transaction_product_mini_sku_model_item, modelsLayout, false);
                        skuViews[i].setText(itemSku.getSkuTitle());
                        skuViews[i].setTag(i);

                        skuViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // The tag holds the button's position in skuModels, which is
                                    // also its index into skuViews and skuLists.
                                    int index = Integer.parseInt(v.getTag().toString());
                                    // A second tap on the selected SKU deselects it and clears
                                    // skuId. confirm stays enabled through clearModel, so it can
                                    // still send an empty selection.
                                    if (skuViews[index].isSelected()) {

                                        skuViews[index].setSelected(false);
                                        skuViews[index].setTextColor(getResources().getColor(R.color.lib_transaction_font_title_new));
                                        currentIndex = -1;
                                        clearModel();
                                    } else {

                                        // Only one flat SKU is selected at a time: the previous
                                        // one, tracked by currentIndex, is restyled before the new
                                        // one is marked.
                                        if (currentIndex >= 0) {
                                            skuViews[currentIndex].setSelected(false);
                                            skuViews[currentIndex].setTextColor(getResources().getColor(R.color.lib_transaction_font_title_new));
                                        }

                                        skuViews[index].setSelected(true);
                                        skuViews[index].setTextColor(getResources().getColor(R.color.lib_transaction_white));
                                        currentIndex = index;
                                        selectModel(index);
                                    }

                                } catch (Exception e) {

                                }
                            }
                        });

                        // Preselects the route's SKU by clicking it before it is added. The
                        // listener only touches the array and fields, so this works while the view
                        // is still detached.
                        if (!TextUtils.isEmpty(skuId) && skuId.equals(itemSku.skuId)) {
                            skuViews[i].performClick();
                        }

                        modelsLayout.addView(skuViews[i]);

                    }
                }
            } else {
                // With no SKUs at all, the model row is hidden but still takes up its space.
                modelsLayout.setVisibility(View.INVISIBLE);
            }

            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        // These fields must be set before the loop, because the preselection clicks inside it call
        // pickSku and flushStatus, which read them.
        skuAttrInfoModelList = attrInfoModels;
        skuAttrValueModelList = skuAttrValueModels;

        // 逐个渲染属性,并自动选中上次选中的属性值
        for (int x = 0; x < skuAttrValueModels.size(); x++) {

            final SkuAttrValueModel skuAttrValue = skuAttrValueModels.get(x);
            List<SkuValueModel> valueForms = skuAttrValue.getAttrValues();
            final String typeName = skuAttrValue.getAttrTitle();

            final TextView[] skuViews = new TextView[valueForms.size()];

            // Copied into a final local so each listener remembers which attribute group it
            // belongs to.
            final int index = x;

            for (int j = 0; j < valueForms.size(); j++) {

                final SkuValueModel valueModel = valueForms.get(j);

                // Inflated with no parent, because the target container is known only after the
                // group's buttons are built.
                skuViews[j] = (TextView) inflater.inflate(R.layout.lib_transaction_product_mini_sku_model_item, null);
                skuViews[j].setText(valueModel.getAttrValue());
                skuViews[j].setTag(j);

                skuViews[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int tag = Integer.parseInt(v.getTag().toString());

                        if (skuViews[tag].isSelected()) {
                            skuViews[tag].setSelected(false);
                            skuViews[tag].setTextColor(getResources().getColor(R.color.lib_transaction_font_title_new));
                            // Deselecting removes the group from both maps, so attrIdPool.size()
                            // no longer equals the group count and pickSku cannot match until the
                            // group is picked again.
                            mapIndex.delete(index);
                            attrIdPool.remove(index);
                            clearValue();
                        } else {

                            // For a group with no selection yet, this returns 0, so button 0 is
                            // restyled as unselected. That is harmless, because it was not
                            // selected.
                            Integer iIndex = mapIndex.get(index);
                            skuViews[iIndex].setSelected(false);
                            skuViews[iIndex].setTextColor(getResources().getColor(R.color.lib_transaction_font_title_new));

                            skuViews[tag].setSelected(true);
                            skuViews[tag].setTextColor(getResources().getColor(R.color.lib_transaction_white));
                            mapIndex.put(index, tag);
                            // Records the picked attrId under the group index. pickSku later reads
                            // it with attrIdPool.get(i) for i from 0 upward, which finds every
                            // value only when all groups are filled.
                            attrIdPool.put(index, valueModel.getAttrId());

                            pickSku();

                        }
                    }
                });

                // A preselection click can run before this group is stored in views. flushStatus
                // skips groups that are not there yet, so the click is safe mid-build.
                if (newAttrIds != null && newAttrIds.contains(valueModel.attrId)) {
                    skuViews[j].performClick();
                }
            }

            views.put(index, skuViews);

            // Group 0 uses the main title and flow layout. Groups 1 to 3 use the three view stubs,
            // and a group at index 4 or higher gets no container, so its buttons are built but
            // never shown.
            if (index == 0) {
                skuTitleView.setText(typeName);
                for (int i = 0; i < skuViews.length; i++) {
                    modelsLayout.addView(skuViews[i]);
                }

            } else {

                View skuView = null;

                if (index == 1) {
                    // A ViewStub can inflate only once, so the inflated view is cached and reused
                    // when resetSkuView rebuilds the groups.
                    if (skuView1 == null) {
                        if (isStubAttched(skuStub1)) {
                            skuView1 = skuStub1.inflate();
                            skuView = skuView1;
                        }
                    } else {
                        skuView = skuView1;
                    }
                } else if (index == 2) {
                    if (skuView2 == null) {
                        if (isStubAttched(skuStub2)) {
                            skuView2 = skuStub2.inflate();
                            skuView = skuView2;
                        }
                    } else {
                        skuView = skuView2;
                    }
                } else if (index == 3) {
                    if (skuView3 == null) {
                        if (isStubAttched(skuStub3)) {
                            skuView3 = skuStub3.inflate();
                            skuView = skuView3;
                        }
                    } else {
                        skuView = skuView3;
                    }
                }

                if (skuView != null) {
                    TextView tvSkuType = skuView.findViewById(R.id.sku_title);
                    TransactionFlowLayout modelLayout = (TransactionFlowLayout) skuView
                            .findViewById(R.id.model);
                    // Clears the buttons left in this reused stub container by the previous build.
                    modelLayout.removeAllViews();
                    tvSkuType.setText(typeName);
                    for (int i = 0; i < skuViews.length; i++) {
                        modelLayout.addView(skuViews[i]);
                    }
                }

            }
        }
        // Called after all groups are stored in views, so every unselected button is reset to
        // clickable with the default colour.
        flushStatus();
    }

    private boolean isStubAttched(ViewStub stub) {
        // After ViewStub.inflate the stub removes itself from its parent. A null parent therefore
        // means the stub was already inflated, and the cached view must be used instead.
        ViewParent viewParent = stub.getParent();
        if (viewParent == null || !(viewParent instanceof ViewGroup)) {
            return false;
        }

        return true;
    }

    private void selectModel(int index) {
        // index is a position in skuLists, which updateSelect set to the flat SKU list before any
        // button could call this.
        SkuModel skuModel = skuLists.get(index);
        skuId = skuModel.getSkuId();
        skuTitle = skuModel.skuTitle;
        confirm.setEnabled(true);
    }

    private void clearModel() {
        skuId = "";
        skuTitle = "";
        confirm.setEnabled(true);
    }

    private void pickSku() {
        flushStatus();

        skuId = "";
        skuTitle = "";

        // A SKU is looked up only once every attribute group has a pick. Otherwise skuId stays
        // empty, which leaves confirm disabled in jude.
        if (attrIdPool != null && skuAttrValueModelList != null && attrIdPool.size() == skuAttrValueModelList.size()) {

            List<SkuAttrInfoModel> options = skuAttrInfoModelList;
            SkuModel realSku = null;

            // Takes the first SKU whose attrIds contains every picked id. For example, picks
            // {0:"c1", 1:"s2"} match a SKU with attrIds ["c1","s2"]. Entries with null or empty
            // attrIds are skipped.
            for (SkuAttrInfoModel skuAttrInfo : options) {
                if (skuAttrInfo.getAttrIds() == null) {
                    continue;
                }
                if (skuAttrInfo.getAttrIds() != null && skuAttrInfo.getAttrIds().size() > 0) {
                    boolean flag = true;

                    for (int i = 0; i < attrIdPool.size(); i++) {
                        if (!skuAttrInfo.getAttrIds().contains(attrIdPool.get(i))) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        realSku = skuAttrInfo.getSkuInfo();
                        break;
                    }
                }
            }

            if (realSku != null) {
                skuId = realSku.getSkuId();
                skuTitle = realSku.skuTitle;
            }

        }

        // jude runs even when no SKU matched, so an incomplete or unmatched combination disables
        // confirm.
        jude();
    }

    /**
     * Called after a group is deselected. confirm is then disabled while other groups still have
     * picks, and re-enabled when nothing is picked, as clearButton decides.
     */
    private void clearValue() {
        flushStatus();
        clearButton();
        skuId = "";
        skuTitle = "";
    }

    private void jude() {
        // Confirm is enabled only when every group has a pick and those picks matched a SKU, which
        // sets a non-empty skuId.
        if (skuAttrValueModelList.size() == attrIdPool.size() && !TextUtils.isEmpty(skuId)) {
            confirm.setEnabled(true);
        } else {
            confirm.setEnabled(false);
        }
    }

    private void clearButton() {

        if (attrIdPool.size() > 0) {
            confirm.setEnabled(false);
        } else {
            confirm.setEnabled(true);
        }
    }

    private void flushStatus() {
        // Walks every attribute value and makes each unselected button clickable again with the
        // default colour. Selected buttons are skipped so their highlight stays.
        for (int i = 0; i < skuAttrValueModelList.size(); i++) {
            SkuAttrValueModel skuAttrValue = skuAttrValueModelList.get(i);
            for (int j = 0; j < skuAttrValue.getAttrValues().size(); j++) {
                SkuValueModel value = skuAttrValue.getAttrValues().get(j);
                ArrayList<String> attrs = new ArrayList<>();
                attrs.add(value.getAttrId());

                for (int k = 0; k < attrIdPool.size(); k++) {
                    if (attrIdPool.keyAt(k) != i) {
                        attrs.add(attrIdPool.valueAt(k));
                    }
                }

                // Skips groups that are not in views yet, which happens while updateSelect is
                // still building later groups.
                if (views == null || views.get(i) == null || views.get(i)[j] == null) {
                    continue;
                }

                if (views.get(i)[j].isSelected()) {
                    continue;
                }
                views.get(i)[j].setClickable(true);
                views.get(i)[j].setTextColor(getResources().getColor(R.color.lib_transaction_font_title_new));
            }

        }
    }

    /**
     * Clears the selection and the preselect ids, then rebuilds from the cached lists, so no
     * button starts out selected. confirm is enabled afterwards, even though nothing is chosen.
     */
    private void resetSkuView() {
        currentIndex = -1;
        skuId = "";
        skuTitle = "";
        newAttrIds.clear();
        // The cached lists come from the last load. In the default-label mode skuLists may still
        // be null, which updateSelect handles as having no SKUs.
        updateSelect(skuLists, skuAttrInfoModelList, skuAttrValueModelList);
        confirm.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. When the helper decides to hide the keyboard, focus first
        // moves to the parent layout so the focused input lets go. The event is always passed on
        // to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean needHideInput = TransactionUtil.isShouldHideInput(getCurrentFocus(), ev);
            if (needHideInput) {
                parentLayout.requestFocus();
                TransactionUtil.hideSoftKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //region 路由解析相关

    private void parseRoute(Intent intent) {
        // Only stores the parsed link. readRouteParams reads the parameters from it later through
        // getRoute.
        route = NavHelper.parseIntent(intent);
        if (route == null) {
            return;
        }
        SimpleArrayMap<String, String> queryParams = route.getQueryParams();
        if (queryParams == null || queryParams.size() == 0) {
            return;
        }

    }

    private void readRouteParams() {
        NavLink route = getRoute();
        if (route == null) {
            return;
        }

        SimpleArrayMap<String, String> queryParams = route.getQueryParams();
        if (queryParams == null) {
            return;
        }
        // Parameters that are absent keep the empty-string defaults of itemId and skuId.
        if (queryParams.containsKey("item_id")) {
            itemId = queryParams.get("item_id");
        }
        if (queryParams.containsKey("sku_id")) {
            skuId = queryParams.get("sku_id");
        }
    }

    public NavLink getRoute() {
        return route;
    }

    //endregion

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // ActivityStore is notified before super.finish, so it runs while the activity is not yet
        // finishing.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);

        // The start is recorded only after super returns, so a start that throws is never
        // recorded.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other start overrides, this records before calling super, so the record is
        // made even if super returns false.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
