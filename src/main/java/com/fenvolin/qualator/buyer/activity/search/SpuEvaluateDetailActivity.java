/*
 * Shows an evaluation report for one SPU whose id comes from the spuId query parameter of the
 * launch URI. onCreate binds the views and starts one request through VapService with a
 * SpuDetailCallback. showSummary, showEvaluateTypes and showEvaluateInfo each render part of a
 * SpuEvaluationResponse into the bound views: the total score and header, one row per evaluation
 * type, and a detail card per type with its property rows. Both list methods clear their container
 * first, so calling them again replaces rows rather than appending.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.model.SpuEvaluationResponse;
import com.fenvolin.qualator.buyer.request.GetSpuDetailRequest;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;

import java.util.List;

public class SpuEvaluateDetailActivity extends DefaultActivity {

    private String spuId;
    /**
     * typeContainer holds the compact per-type rows and infoContainer the detailed cards; both are
     * rebuilt from scratch on each render.
     */
    private LinearLayout typeContainer, infoContainer;
    private TextView scoreText, titleText, placeText;
    LoadingInfoView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_activity_spu_evaluate_detail);
        Uri data = getIntent().getData();
        // Without a data URI, or without the parameter, spuId stays null.
        if (data != null) {
            this.spuId = data.getQueryParameter("spuId");
        }
        initViews();
        loadDetail();
    }

    private void initViews() {
        infoContainer = (LinearLayout) findViewById(R.id.layout_evaluate_info);
        typeContainer = (LinearLayout) findViewById(R.id.layout_evaluate_type);
        scoreText = findViewById(R.id.tv_evaluate_total_score);
        titleText = (TextView) findViewById(R.id.tv_evaluate_title);
        placeText = (TextView) findViewById(R.id.tv_evaluate_place);
        loadingView = findViewById(R.id.loading);
    }

    private void loadDetail() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        GetSpuDetailRequest request = new GetSpuDetailRequest();
        // String.valueOf on a null spuId yields the text "null", which is then sent as the id.
        request.spuId = String.valueOf(spuId);
        VapService.getAresServer().getSpuEvaluateDetail(request, new SpuDetailCallback(this));
    }

    void showSummary(SpuEvaluationResponse response) {
        // safeEvaluation must be non-null here; String.valueOf and the concatenation turn missing
        // values into the text "null".
        scoreText.setText(String.valueOf(response.safeEvaluation.aveScore));
        titleText.setText(String.valueOf(response.safeEvaluation.evaName));
        placeText.setText("产地：" + response.safeEvaluation.productArea);
    }

    void showEvaluateTypes(SpuEvaluationResponse response) {
        List<SpuEvaluationResponse.EvaluatingSPUInfo.EvaluateType> evaluateTypes = response.safeEvaluation.evaTypes;
        int evaluateTypeCount = evaluateTypes.size();
        typeContainer.removeAllViews();
        for (int i = 0; i < evaluateTypeCount; i++) {
            SpuEvaluationResponse.EvaluatingSPUInfo.EvaluateType type = evaluateTypes.get(i);
            // Inflated with no parent, so the XML root's layout params are dropped; the explicit
            // MATCH_PARENT/WRAP_CONTENT params below replace them.
            View view = LayoutInflater.from(this).inflate(R.layout.wdb_search_layout_evaluate_type, null);
            TextView typeText = view.findViewById(R.id.tv_evaluate_type);
            // This scoreText is the row's own view and hides the field of the same name.
            TextView scoreText = view.findViewById(R.id.tv_evaluate_score);
            TextView advantageText = view.findViewById(R.id.tv_evaluate_advantage);
            typeText.setText(String.valueOf(type.evaName));
            scoreText.setText(type.evaScore + "分");
            SpannableString spannableString = new SpannableString("优于" + type.advantage + "的" + response.safeEvaluation.refCategoryType);
            // Colors only the advantage value: the span starts after the two characters of 优于 and
            // covers the value's text. Example: advantage 85 gives "优于85的…" and colors characters
            // 2 to 4, the "85".
            spannableString.setSpan(new ForegroundColorSpan(0xFFFE9E2C), "优于".length(), "优于".length() + String.valueOf(type.advantage).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            advantageText.setText(spannableString);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            typeContainer.addView(view, lp);
        }
    }

    void showEvaluateInfo(SpuEvaluationResponse response) {
        List<SpuEvaluationResponse.EvaluatingSPUInfo.EvaluateType> evaluateTypes = response.safeEvaluation.evaTypes;
        int size = evaluateTypes.size();
        infoContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            SpuEvaluationResponse.EvaluatingSPUInfo.EvaluateType type = evaluateTypes.get(i);
            // Null entries are skipped here, so they produce no card.
            if (type == null) {
                continue;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.wdb_search_layout_evaluate_info, null);
            TextView typeText = view.findViewById(R.id.tv_evaluate_type);
            TextView scoreText = view.findViewById(R.id.tv_evaluate_score);
            TextView descriptionText = view.findViewById(R.id.tv_evaluate_type_description);
            LinearLayout propertyLayout = view.findViewById(R.id.layout_evaluate_property);
            typeText.setText(String.valueOf(type.evaName));
            scoreText.setText(type.evaScore + "分");
            if (TextUtils.isEmpty(type.evaDescription)) {
                descriptionText.setText("");
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setText(type.evaDescription);
                descriptionText.setVisibility(View.VISIBLE);
            }

            List<SpuEvaluationResponse.EvaluatingSPUInfo.EvaluateType.EvaPropertiesResult> properties = type.properties;
            // Clears any children the inflated layout already holds before the property rows are
            // added.
            propertyLayout.removeAllViews();
            for (int j = 0; j < properties.size(); j++) {
                SpuEvaluationResponse.EvaluatingSPUInfo.EvaluateType.EvaPropertiesResult propertiesResult = properties.get(j);
                if (propertiesResult == null) {
                    continue;
                }
                View propertyView = LayoutInflater.from(this).inflate(R.layout.wdb_search_layout_evaluate_type_property, null);
                TextView tvProperty = propertyView.findViewById(R.id.tv_evaluate_property);
                TextView tvScore = propertyView.findViewById(R.id.tv_evaluate_score);
                ImageView tvArrow = propertyView.findViewById(R.id.img_arrow);
                TextView tvDescription = propertyView.findViewById(R.id.tv_evaluate_property_description);
                tvProperty.setText(String.valueOf(propertiesResult.evaName));
                tvScore.setText(propertiesResult.evaScore + "分");
                // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without a
                // description stay aligned.
                if (TextUtils.isEmpty(propertiesResult.evaDescription)) {
                    tvArrow.setVisibility(View.INVISIBLE);
                    tvArrow.setOnClickListener(null);
                    tvDescription.setVisibility(View.GONE);
                } else {
                    tvArrow.setVisibility(View.VISIBLE);
                    tvDescription.setText(propertiesResult.evaDescription);
                    // The description is filled but starts hidden; the arrow's listener is given
                    // both views.
                    tvDescription.setVisibility(View.GONE);
                    tvArrow.setOnClickListener(new EvaluateDescriptionClickListener(this, tvArrow, tvDescription));
                }
                propertyLayout.addView(propertyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            infoContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
    }
}
