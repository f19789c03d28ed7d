/*
 * Builds request parameters for the personal-space feed, likes, comments, forwards, photo albums
 * and posts, and hands each request to a loader inherited from AbstractWebLoadManager. Query maps
 * go to startLoadGet, JSON bodies go to startJsonLoad, and scaled image bytes go to
 * startBinaryLoadForFile. Most album and post calls first read a per-user space token, and some
 * also read the shared usessionid, from EyuPreference, so these must already be stored for the
 * requests to carry them. None of the request methods returns a value, and paserJSON rewrites JSON
 * null values into empty strings.
 */
package net.cylalix.app.eyu.ui.spatial.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpatailApi extends AbstractWebLoadManager<String> {

    /**
     * 获取空间首页最新动态
     *
     * @param userId 用户id
     * @param userType 用户类型
     * @param orgId 机构id
     * @param classId 班级id
     * @param startId 分页id
     */
    public void getSpatialHomeData(String userId, String userType, String orgId,
            String classId, String startId) {
        // The start id is the paging cursor and the page size is fixed at 10; a null argument
        // becomes a null map value, since HashMap accepts nulls.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("usertype", userType);
        map.put("orgid", orgId);
        map.put("classid", classId);
        map.put("pagesize", "10");
        map.put("startid", startId);
        map.put("type", "wap_person");
        this.startLoadGet(HttpActions.SPATIAL_HOME_LIST, map);
    }

    /**
     * 点赞
     * @param id
     * @param sessionid
     */
    public void sendPraise(String id, String sessionid) {
        // If building the body throws a JSONException, the exception is only printed and the
        // caller gets no sign of failure.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("sessionid", sessionid);
            this.startJsonLoad(HttpActions.SPATIAL_ADD_PRAISE, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 取消点赞
     */
    public void sendCancelPraise() {
    }
    
    /**
     * 评论
     * @param id
     * @param pid
     * @param desc
     * @param sessionid
     */
    public void sendComment(String id, String pid, String desc, String sessionid) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // TextUtils.isEmpty is true for both null and "", so a call without a pid sends no pid
            // key at all rather than an empty one.
            if (!TextUtils.isEmpty(pid)) {
                json.put("pid", pid);
            }
            json.put("desc", desc);
            json.put("sessionid", sessionid);
            this.startJsonLoad(HttpActions.SPATIAL_SUB_COMMENT, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 转发
     * @param id
     * @param desc
     * @param sessionid
     */
    public void sendForward(String id, String desc, String sessionid) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // The forward text is optional, so null or "" leaves desc out of the body, while id
            // and sessionid are still put.
            if (!TextUtils.isEmpty(desc)) {
                json.put("desc", desc);
            }
            json.put("sessionid", sessionid);
            this.startJsonLoad(HttpActions.SPATIAL_FORWARD, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取相册列表
     * @param userId
     */
    public void getAlbumList(String userId, int page) {
        // The token key is built from the user id, e.g. userId "42" reads "42_space_token"; a
        // missing entry yields "" and the request goes out with an empty access_token.
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        String usessionid = EyuPreference.I().getString("usessionid", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("access_token", token);
        map.put("sessionid", usessionid);
        // Width and height are sent as the fixed strings "300", and page is turned into text, so
        // page 2 becomes "2" with 20 items per page.
        map.put("w", "300");
        map.put("h", "300");
        map.put("page", String.valueOf(page));
        map.put("pagesize", "20");
        this.startLoadGet(HttpActions.SPATIAL_ALBUM_LIST, map);
    }
    
    /**
     * 获取相片列表
     * @param id
     * @param userId
     */
    public void getPhotoList(String id, String userId, int page) {
        // Unlike the album list, this request carries no sessionid, only the token looked up for
        // userId, the album id and the paging values.
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("userid", userId);
        map.put("access_token", token);
        map.put("page", String.valueOf(page));
        map.put("pagesize", "20");
        this.startLoadGet(HttpActions.SPATIAL_PHOTO_LIST, map);
    }
    
    /**
     * 创建相册
     * @param userId
     * @param title
     * @param content
     */
    public void createAlbum(String userId, String title, String content, int rangType) {
        // The token is sent twice, once in the JSON body and once appended to the URL below.
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        String usessionid = EyuPreference.I().getString("usessionid", "");
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("content", content);
            json.put("userid", userId);
            // rangType goes under "right" as a string, e.g. 1 becomes "1".
            json.put("right", String.valueOf(rangType));
            json.put("access_token", token);
            json.put("sessionid", usessionid);
            // The token is joined with '&' rather than '?' and is not URL-encoded.
            String url = HttpActions.SPATIAL_CREATE_ALBUM + "&access_token=" + token; //http请求以外的连接的拼接
            this.startJsonLoad(url, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 上传相片文件到相册
     * @param userId
     * @param filePath
     */
    public void uploadAlbumPhoto(String userId, String filePath) {
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        
        // A missing file is logged and the method returns without starting any request.
        File file = new File(filePath);
        
        if (!file.exists()) {
            Log.e("peng", "filePath=" + filePath + ", not exists");
            return;
        }
        
        // Ampersands and spaces become underscores so the name stays one query value, e.g. "my
        // pic&1.jpg" becomes "my_pic_1.jpg"; other characters are not encoded.
        String fileName = file.getName().replace("&", "_").replace(" ", "_");
        // Any exception from scaling or from starting the load is caught here and only printed.
        try {
            // The bytes sent are the scaled image from ImageUtil, so size below is their length
            // rather than a value read from the file on disk, and the type is always declared as
            // image/jpeg.
            byte[] b = ImageUtil.getScalePhotoToByte(filePath);
            StringBuilder urlSB = new StringBuilder();
            urlSB.append(HttpActions.SPATIAL_UPLOAD_ALBUM_PHOTO)
                 .append("&access_token=").append(token)
                 .append("&name=").append(fileName)
                 .append("&size=").append(b.length)
                 .append("&type=").append("image/jpeg");
            this.startBinaryLoadForFile(urlSB.toString(), b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加相片到相册
     * @param userId
     * @param albumid
     * @param photokey
     * @param content
     */
    public void savePhotoToAlbum(String userId, String albumid, JSONArray photokey, String content) {
        // photokey is put as a nested JSON array and content is optional; both the token and
        // usessionid go into the body, and the token is also added to the URL.
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        String usessionid = EyuPreference.I().getString("usessionid", "");
        try {
            JSONObject json = new JSONObject();
            json.put("albumid", albumid);
            json.put("photokey", photokey);
            if (!TextUtils.isEmpty(content)) {
                json.put("content", content);
            }
            json.put("access_token", token);
            json.put("sessionid", usessionid);
            String url = HttpActions.SPATIAL_UPLOAD_ALBUM_PHOTO_SAVE + "&access_token=" + token; //http请求以外的连接的拼接
            this.startJsonLoad(url, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取发帖分类
     * @param userId
     */
    public void getPostCategory(String userId) {
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("access_token", token);
        this.startLoadGet(HttpActions.SPATIAL_POST_CATEGORY, map);
    }
    
    /**
     * 发表帖子
     * @param userId
     * @param userName
     * @param userType
     * @param categoryId
     * @param title
     * @param content
     * @param rangeType
     */
    public void addPost(String userId, String userName, String userType,
            String categoryId, String title, String content, int rangeType) {
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", token);
            json.put("userid", userId);
            json.put("username", userName);
            json.put("usertype", userType);
            // An empty categoryId drops the key, so a post can be added without a category.
            if (!TextUtils.isEmpty(categoryId)) {
                json.put("categoryid", categoryId);
            }
            json.put("title", title);
            json.put("content", content);
            // rangeType goes as a string under "right", the same key createAlbum uses.
            json.put("right", String.valueOf(rangeType));
            String url = HttpActions.SPATIAL_POST_ADD + "&access_token=" + token; //http请求以外的连接的拼接
            this.startJsonLoad(url, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 帖子图片上传
     * @param userId
     * @param filePath
     */
    public void uploadPostPhoto(String userId, String filePath) {
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        
        File file = new File(filePath);
        
        if (!file.exists()) {
            Log.e("peng", "filePath=" + filePath + ", not exists");
            return;
        }
        
        // Uses the same name cleanup and scaling as uploadAlbumPhoto, but this upload also adds
        // userid to the URL.
        String fileName = file.getName().replace("&", "_").replace(" ", "_");
        try {
            byte[] b = ImageUtil.getScalePhotoToByte(filePath);
            StringBuilder urlSB = new StringBuilder();
            urlSB.append(HttpActions.SPATIAL_POST_UPLOAD)
                 .append("&access_token=").append(token)
                 .append("&userid=").append(userId)
                 .append("&name=").append(fileName)
                 .append("&size=").append(b.length)
                 .append("&type=").append("image/jpeg");
            this.startBinaryLoadForFile(urlSB.toString(), b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取帖子详情
     * @param userId
     * @param id
     */
    public void getPostDetail(String userId, String id) {
        // userId only selects the stored token, and the query itself carries just the token and
        // the post id.
        String token = EyuPreference.I().getString(userId + "_space_token", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", token);
        map.put("id", id);
        this.startLoadGet(HttpActions.SPATIAL_POST_DETAIL, map);
    }

    /**
     * The pattern needs ":null" with no space before null, so "a": null passes through unchanged,
     * as does a null inside an array; e.g. {"a":null} becomes {"a":""}.
     */
    @Override
    protected String paserJSON(String string) {
        // Every key's ":null" in the raw text becomes an empty string; inside a text value the
        // quote before it is escaped, so that text is kept. optString on those fields then
        // yields "" rather than the text "null".
        String cleaned = string.replaceAll("(?<!\\\\)\":null", "\":\"\"");
        Log.i("peng", "paserJSON---> string = " + cleaned);
        return cleaned;
    }


}
