package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;

/**
 * The retry button of a template with a bottom button: loads again.
 */
final class RetryClickListener implements View.OnClickListener {
    private final LifeServiceBaseTemplate template;

    RetryClickListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        template.retry();
    }
}
