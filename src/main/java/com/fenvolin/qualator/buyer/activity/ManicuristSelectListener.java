package com.fenvolin.qualator.buyer.activity;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ManicuristListener;
import com.fenvolin.qualator.buyer.model.manicure.Manicurist;

/**
 * The manicure order's second step told of its list: the adapter marks the chosen manicurist, which
 * the order reads on submit; a tap on one's details opens that manicurist's page, which can place
 * the same order with that manicurist.
 */
class ManicuristSelectListener implements ManicuristListener {

    private final MakeMenicureOrderStepTwoActivity page;

    ManicuristSelectListener(MakeMenicureOrderStepTwoActivity page) {
        this.page = page;
    }

    @Override
    public void onManicuristSelected(Manicurist manicurist) {
        // The adapter keeps the selection; makeOrder sends it as worker_id.
    }

    @Override
    public void onManicuristInfoClick(Manicurist manicurist) {
        ManicuristEvaluationActivity.start(page, manicurist, page.buildOrderParams(manicurist.getCode()),
                page.orderType, page.getString(R.string.string_manicure_title, page.manicureProduct.getName()),
                page.serveDate + " " + page.startTime, page.address.getAddress(), page.manicureProduct);
    }
}
