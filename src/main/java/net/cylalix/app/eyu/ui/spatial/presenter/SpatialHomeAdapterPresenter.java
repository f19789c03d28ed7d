/*
 * Sends praise, comment and forward requests for feed items and turns each outcome into a
 * HomeAdapterPresenterCallback call. Every method builds its own SpatailApi, attaches a listener
 * and then issues the request, so requests share nothing but the callback given to the
 * constructor. A reply counts as success only when its parsed code equals "000000"; another code,
 * an exception while parsing, or OnError all go to the matching failed callback. Praise and
 * comment callbacks hand back the bean or content passed in, so the receiver can tie a result to
 * its item; forward callbacks carry nothing.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import android.util.Log;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.presenter
 * @描述： 空间首页adapter的代理器
 */
public class SpatialHomeAdapterPresenter {
    /**
     * Set once by the constructor and called by every listener without a null check, so it must
     * not be null.
     */
    private HomeAdapterPresenterCallback mCallback;

    public SpatialHomeAdapterPresenter(HomeAdapterPresenterCallback callback){
        mCallback = callback;
    }

    /**
     * 发送点赞请求
     * @param id
     * @param usessionid
     * @param bean
     */
    public void sendPraise(String id, String usessionid, final SpatialBean bean){
        // A new api per call keeps listeners apart: two praise requests in flight each report to
        // their own listener with their own bean. The listener is attached before the request is
        // issued at the end of the method.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mCallback.onSendPraiseStarted(bean);
            }

            @Override
            public void OnError(String e) {
                mCallback.onSendPraiseFailed(bean);
            }

            @Override
            public void OnEnd(String t) {
                try {
                    // Parsing and the code check share one try block: code "000000" reaches
                    // onSendPraiseSuccessed, any other code reaches onSendPraiseFailed, and a null
                    // code or a parse exception is caught and also reported as failure.
                    SpatialRequestBean requestBean = SpatialRequestBean.paserBean(t);
                    if(requestBean.code.equals("000000")){
                         //点赞成功
                        mCallback.onSendPraiseSuccessed(bean);
                    }else {
                        mCallback.onSendPraiseFailed(bean);
                    }
                }catch (Exception e){
                    mCallback.onSendPraiseFailed(bean);
                    Log.d("spatial", e.getMessage());
                }
            }
        });
        api.sendPraise(id, usessionid);
    }

    /**
     * 发送评论请求
     * @param id
     * @param pid
     * @param content
     * @param sessionid
     */
    public void sendComment(String id, String pid, final String content, String sessionid){
        // The content string is captured by the listener, so every callback, start, success or
        // failure, hands back the text that was sent.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mCallback.onSendCommentStarted(content);
            }

            @Override
            public void OnError(String e) {
                mCallback.onSendCommentFailed(content);
            }

            @Override
            public void OnEnd(String t) {
                try {
                    // The two-argument parse also passes "id", and the new comment's id is read
                    // from requestBean.object; if that object is not a String, the cast throws
                    // ClassCastException, which the catch turns into onSendCommentFailed.
                    SpatialRequestBean requestBean = SpatialRequestBean.paserBean(t, "id");
                    if(requestBean.code.equals("000000")){
                        //评论成功
                        String commentId = (String) requestBean.object;
                        mCallback.onSendCommentSuccessed(content, commentId);
                    } else {
                        mCallback.onSendCommentFailed(content);
                    }
                }catch (Exception e){
                    mCallback.onSendCommentFailed(content);
                    Log.d("spatial", e.getMessage());
                }
            }
        });
        api.sendComment(id, pid, content, sessionid);
    }

    /**
     * 发送转发请求
     * @param id
     * @param desc
     * @param sessionid
     */
    public void sendForward(String id, String desc, String sessionid){
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            // The callback interface has no start method for forwarding, so the start event is
            // ignored here.
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String e) {
                mCallback.onSendForwardFailed();
            }

            @Override
            public void OnEnd(String t) {
                try {
                    // Same success rule as praise: only code "000000" counts, and failures carry
                    // no detail because onSendForwardFailed takes no arguments.
                    SpatialRequestBean requestBean = SpatialRequestBean.paserBean(t);
                    if(requestBean.code.equals("000000")){
                        //转发成功
                        mCallback.onSendForwardSuccessed();
                    } else {
                        mCallback.onSendForwardFailed();
                    }
                }catch (Exception e){
                    mCallback.onSendForwardFailed();
                    Log.d("spatial", e.getMessage());
                }
            }
        });
        api.sendForward(id, desc, sessionid);
    }

    /**
     * 回调接口
     */
    public interface HomeAdapterPresenterCallback{
        /**
         * Each request kind gets a failed and a succeeded method; praise and comment also get a
         * started method, called from the api's OnStart before any result.
         */
        void onSendPraiseFailed(SpatialBean bean);
        void onSendPraiseSuccessed(SpatialBean bean);
        void onSendPraiseStarted(SpatialBean bean);
        void onSendCommentStarted(String content);
        void onSendCommentFailed(String content);
        void onSendCommentSuccessed(String content, String commentId);
        void onSendForwardSuccessed();
        void onSendForwardFailed();
    }
}
