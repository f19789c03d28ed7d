/*
 * Creates the presenter after the base onCreate and attaches this activity as its view. On destroy
 * it detaches the view with retainInstance false, so the presenter is not kept for a later
 * instance.
 */
package net.cylalix.app.eyu.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/** A screen with a presenter: created and attached in onCreate, detached in onDestroy. */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseActivity {

    protected P presenter;

    @NonNull
    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Unchecked cast to an erased type: nothing checks here that the subclass implements V.
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is still null if onCreate never reached createPresenter.
        if (presenter != null) {
            presenter.detachView(false);
        }
    }
}
