/*
 * Tests of the space feed parsers: SpatialBean.paserList turning a JSON array into beans, and
 * SpatialRequestBean.paserBean reading a response envelope with or without a named object field.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpatialParserTest {

    @Test
    public void feedListKeepsOneBeanPerElementAndReadsTheForwardedFields() throws Exception {
        // null gives an empty list rather than failing.
        assertTrue(SpatialBean.paserList(null).isEmpty());
        JSONArray array = new JSONArray("[{\"id\":\"7\",\"typename\":\"post\",\"startid_user_name\":\"李老师\","
                + "\"startid_img_list\":[{}],\"praise_list\":[{\"user_id\":\"u1\",\"user_name\":\"王\"}]}, 5]");
        List<SpatialBean> list = SpatialBean.paserList(array);
        // Every array element yields a bean, even the number 5, which comes back with a null id.
        assertEquals(2, list.size());
        SpatialBean forward = list.get(0);
        assertEquals("7", forward.id);
        assertEquals("李老师", forward.startidUserName);
        assertEquals(1, forward.startidImgList.size());
        assertEquals("u1", forward.praiseList.get(0).userId);
        // An absent comment_list still gives an empty list rather than null.
        assertTrue(forward.commentList.isEmpty());
        assertNull(list.get(1).id);
    }

    @Test
    public void requestBeanReadsTheObjectFieldOnlyWhenNamed() {
        String json = "{\"code\":\"000000\",\"message\":\"ok\",\"result\":\"{}\",\"info\":{\"a\":1}}";
        SpatialRequestBean named = SpatialRequestBean.paserBean(json, "info");
        assertEquals("000000", named.code);
        // The named field's object is kept as JSON text, and result is left null in this form.
        assertEquals("{\"a\":1}", named.object);
        assertNull(named.result);
        // An empty name reads no object.
        assertNull(SpatialRequestBean.paserBean(json, "").object);
        SpatialRequestBean plain = SpatialRequestBean.paserBean(json);
        assertEquals("{}", plain.result);
        assertNull(plain.object);
        // Text that is not JSON gives a bean with a null code instead of an exception.
        assertNull(SpatialRequestBean.paserBean("not json").code);
    }
}
