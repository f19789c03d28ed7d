/*
 * Binds a feed of items into list rows, showing either the item's own content (post, photo,
 * resource or text) or, when `showStartId` is set, a forwarded original. Below that it shows a
 * praise, comment and forward bar, the names of users who praised, and the comments. Tapping
 * comment, reply or forward stores the target in shared "last click" fields and asks the listener
 * to show one shared input box, preloaded with any saved draft for that target. `clickSendBtn`
 * then sends through the presenter, whose callbacks update the item beans in place and redraw with
 * `notifyDataSetChanged`. `setListener` must be called before taps do anything, and a tap must
 * come before `clickSendBtn` or `resizeItemHeight`.
 */
package net.cylalix.app.eyu.ui.spatial.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPraiseBean;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialHomeAdapterPresenter;
import net.cylalix.app.eyu.ui.spatial.view.SpatialPostDetailActivity;
import net.cylalix.app.eyu.ui.spatial.view.widget.SpatialCommentLayout;
import net.cylalix.app.eyu.ui.spatial.view.widget.SpatialNineGridLayout;
import net.cylalix.app.eyu.ui.spatial.view.widget.SpatialPraiseLayout;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class SpatialHomeAdapter extends ArchivesAutoLoadAdapter<SpatialBean> {

	/**
	 * The same list handed to the superclass; the presenter callbacks change its beans in place,
	 * so their edits show up on the next bind.
	 */
	private List<SpatialBean> mSpatialList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;
	private String mUsessionid;
	private int mPhotoGridWidth;
	private int mForwardGridWidth;
	/**
	 * While this is null, `clickComment` and `clickForward` return without doing anything, so no
	 * keyboard or send flow can start.
	 */
	private SpatialHomeAdapterListener mSpatialHomeAdapterListener;
	private SpatialHomeAdapterPresenter mSpatialHomeAdapterPresenter;

	// true：评论，false：转发
	private boolean mLastClickForComment = true;
	/**
	 * These fields hold the last tapped item, its comment box and the comment being replied to.
	 * Sending and the draft key read them.
	 */
	private int mLastClickCommentPosition;
	/**
	 * The comment-box view of the row tapped last; `resizeItemHeight` reads its position on
	 * screen.
	 */
	private View mLastClickCommentView;
	/**
	 * Null when commenting on the item itself; otherwise the comment being replied to, which sets
	 * both the draft key and the reply's parent id.
	 */
	private SpatialCommentBean mLastClickCommentBean;
	/** The item and draft key of the comment being sent, kept for its callbacks. */
	private int mSendCommentPosition;
	private String mSendCommentKey;

	public SpatialHomeAdapter(Context context, List<SpatialBean> spatialList) {
		super(context, spatialList);
		mContext = context;
		mSpatialList = spatialList;
		mLayoutInflater = LayoutInflater.from(context);
		// The current user is read from app storage at construction and dereferenced at once, so
		// it must already be stored under this key.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
		mUsessionid = mJyUser.getUsessionid();
		// Results of praise, comment and forward requests come back through this inner callback,
		// which can reach the adapter's fields.
		mSpatialHomeAdapterPresenter = new SpatialHomeAdapterPresenter(new MyHomeAdapterPresenterCallback());

		// Worked numbers: on a 1080 px wide screen at 3x density, `dip12` is 36, so photo grids
		// get 1080 - 144 = 936 px and forwarded grids get 1080 - 216 = 864 px.
		int screenWidth = DisplayUtil.getScreenWidth(mContext);
		int dip12 = DisplayUtil.dip2px(mContext, 12.0F);
		mPhotoGridWidth = screenWidth - 4 * dip12;
		mForwardGridWidth = screenWidth - 6 * dip12;
	}

	/**
	 * Must be set before any tap has an effect; see `clickComment` and `clickForward`.
	 */
	public void setListener(SpatialHomeAdapterListener listener) {
		this.mSpatialHomeAdapterListener = listener;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	/**
	 * Uses the view-holder pattern: a new row is inflated and its views are looked up once, and a
	 * recycled row reuses the holder kept in its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.spatial_home_item, null);
			holder = new ViewHolder();

			holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_type_desc = (TextView) convertView.findViewById(R.id.tv_type_desc);

			holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
			// 动态
			holder.layout_content_post = (LinearLayout) convertView.findViewById(R.id.layout_content_post);
			holder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
			holder.tv_post_content = (TextView) convertView.findViewById(R.id.tv_post_content);
			holder.layout_post_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_post_nine_grid);
			// 照片
			holder.layout_content_photo = (LinearLayout) convertView.findViewById(R.id.layout_content_photo);
			holder.tv_photo_title = (TextView) convertView.findViewById(R.id.tv_photo_title);
			holder.layout_photo_nine_grid = (SpatialNineGridLayout) convertView
					.findViewById(R.id.layout_photo_nine_grid);
			// 资源
			holder.layout_content_res = (LinearLayout) convertView.findViewById(R.id.layout_content_res);
			holder.tv_res_title = (TextView) convertView.findViewById(R.id.tv_res_title);
			holder.layout_res = (LinearLayout) convertView.findViewById(R.id.layout_res);
			holder.iv_res = (ImageView) convertView.findViewById(R.id.iv_res);
			holder.tv_res_name = (TextView) convertView.findViewById(R.id.tv_res_name);
			holder.tv_res_type = (TextView) convertView.findViewById(R.id.tv_res_type);
			holder.tv_res_size = (TextView) convertView.findViewById(R.id.tv_res_size);
			// 文本
			holder.layout_content_text = (LinearLayout) convertView.findViewById(R.id.layout_content_text);
			holder.tv_text_title = (TextView) convertView.findViewById(R.id.tv_text_title);
			holder.layout_text_nine_grid = (SpatialNineGridLayout) convertView.findViewById(R.id.layout_text_nine_grid);

			// 转发
			holder.layout_forward_content = (LinearLayout) convertView.findViewById(R.id.layout_forward_content);
			holder.tv_forward_desc = (TextView) convertView.findViewById(R.id.tv_forward_desc);
			// 转发动态
			holder.layout_forward_content_post = (LinearLayout) convertView
					.findViewById(R.id.layout_forward_content_post);
			holder.tv_forward_post_title = (TextView) convertView.findViewById(R.id.tv_forward_post_title);
			holder.tv_forward_post_content = (TextView) convertView.findViewById(R.id.tv_forward_post_content);
			holder.layout_forward_post_nine_grid = (SpatialNineGridLayout) convertView
					.findViewById(R.id.layout_forward_post_nine_grid);
			// 转发照片
			holder.layout_forward_content_photo = (LinearLayout) convertView
					.findViewById(R.id.layout_forward_content_photo);
			holder.tv_forward_photo_title = (TextView) convertView.findViewById(R.id.tv_forward_photo_title);
			holder.layout_forward_photo_nine_grid = (SpatialNineGridLayout) convertView
					.findViewById(R.id.layout_forward_photo_nine_grid);

			// 底部
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.layout_praise = (LinearLayout) convertView.findViewById(R.id.layout_praise);
			holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
			holder.layout_comment_num = (LinearLayout) convertView.findViewById(R.id.layout_comment_num);
			holder.iv_comment_num = (ImageView) convertView.findViewById(R.id.iv_comment_num);
			holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.layout_share = (LinearLayout) convertView.findViewById(R.id.layout_share);
			holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);

			// 点赞列表
			holder.layout_praise_user = (SpatialPraiseLayout) convertView.findViewById(R.id.layout_praise_user);

			// 评论内容
			holder.layout_comment_edit = (RelativeLayout) convertView.findViewById(R.id.layout_comment_edit);
			holder.layout_comment_content = (LinearLayout) convertView.findViewById(R.id.layout_comment_content);

			// The holder is stored in the tag so that a recycled row skips every `findViewById`
			// lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// `setView` must set every visibility, text and listener, because a recycled `convertView`
		// still holds the state of the item it showed before.
		setView(holder, position);

		return convertView;
	}

	/**
	 * Maps `user_type` 0, 1 and 2 to a role label and any other value to an empty string. The
	 * label is appended straight after the user name with no separator.
	 */
	private String getIdentityName(int user_type) {
		String identityName = "";
		if (user_type == 0) {
			identityName = "学生";
		} else if (user_type == 1) {
			identityName = "老师";
		} else if (user_type == 2) {
			identityName = "家长";
		}
		return identityName;
	}

	/**
	 * Binds one row in this order: header, content block, praise count, comment count, share
	 * button, praise names, then the comment list.
	 */
	private void setView(ViewHolder holder, final int position) {
		final SpatialBean bean = mSpatialList.get(position);

		// 用户名与头像
		String identityName = getIdentityName(bean.userType);
		holder.tv_user_name.setText(bean.userName + identityName);
		// Glide loads the avatar asynchronously into the holder's image view.
		Glide.with(mContext).load(bean.userImg).into(holder.iv_user_logo);
		// 动作描述
		holder.tv_type_desc.setText(bean.actionTitle);

		// 内容
		setContentView(holder, bean);

		// 点赞信息
		setPraiseNumView(holder, bean);
		// 评论信息
		setCommentNumView(holder, bean, position);
		// 转发信息
		setForwardView(holder, bean, position);

		// 点赞列表
		if (bean.praiseList.isEmpty()) {
			holder.layout_praise_user.setVisibility(View.GONE);

		} else {
			holder.layout_praise_user.setVisibility(View.VISIBLE);
			// Clears the names left by an earlier binding of this recycled row; without it, names
			// would pile up across items.
			holder.layout_praise_user.removeAllName();
			for (int i = 0; i < bean.praiseList.size(); i++) {
				holder.layout_praise_user.addPraiseName(bean.praiseList.get(i).userName);
			}
		}

		// 评论列表
		setCommentView(holder, bean, position);
	}

	/**
	 * For post items, tapping opens the detail screen with `bean.objectId`.
	 */
	private void setItemClick(View view, final SpatialBean bean) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean.typeName.equals(SpatialBean.TYPE_NAME_POST)) {
					SpatialPostDetailActivity.launch(mContext, bean.objectId);
				} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_PHOTO)) {

				} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_RES)) {

				} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_MSG)) {

				} else {

				}
			}
		});
	}

	/**
	 * When `showStartId` is false, the row shows the item's own content and `pubDateStr`.
	 * Otherwise it hides that block and shows the forwarded original from the `startid*` fields
	 * with `startidPubDateStr`. Each branch hides the sibling blocks, because recycled rows keep
	 * them visible.
	 */
	private void setContentView(final ViewHolder holder, final SpatialBean bean) {
		if (!bean.showStartId) {
			holder.layout_content.setVisibility(View.VISIBLE);
			holder.layout_forward_content.setVisibility(View.GONE);

			holder.tv_date.setText(bean.pubDateStr);

			if (bean.typeName.equals(SpatialBean.TYPE_NAME_POST)) {
				holder.layout_content_post.setVisibility(View.VISIBLE);
				holder.layout_content_photo.setVisibility(View.GONE);
				holder.layout_content_res.setVisibility(View.GONE);
				holder.layout_content_text.setVisibility(View.GONE);

				// 标题
				holder.tv_post_title.setText("《" + bean.title + "》");

				// 内容
				if (TextUtils.isEmpty(bean.content)) {
					holder.tv_post_content.setVisibility(View.GONE);
				} else {
					holder.tv_post_content.setVisibility(View.VISIBLE);
					holder.tv_post_content.setText(bean.content);
				}

				// 图片数据
				if (bean.imgList.isEmpty()) {
					holder.layout_post_nine_grid.setVisibility(View.GONE);
				} else {
					holder.layout_post_nine_grid.setVisibility(View.VISIBLE);

					// Two lists at matching indexes: small sources for the grid cells and big
					// sources for the same images.
					ArrayList<String> sourceList = new ArrayList<String>();
					ArrayList<String> bigSourceList = new ArrayList<String>();
					for (int i = 0; i < bean.imgList.size(); i++) {
						sourceList.add(bean.imgList.get(i).src);
						bigSourceList.add(bean.imgList.get(i).bigSrc);
					}
					// The grid width is set before the photos are handed over.
					holder.layout_post_nine_grid.setGridWidth(mPhotoGridWidth);
					holder.layout_post_nine_grid.setPhotoAndGridColumn(sourceList, bigSourceList);
				}

				// click
				setItemClick(holder.tv_post_title, bean);

			} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_PHOTO)) {
				// Unlike the post and text types, the photo type does not hide its grid for an
				// empty `imgList`, and it calls `setPhoto` rather than `setPhotoAndGridColumn`.
				holder.layout_content_post.setVisibility(View.GONE);
				holder.layout_content_photo.setVisibility(View.VISIBLE);
				holder.layout_content_res.setVisibility(View.GONE);
				holder.layout_content_text.setVisibility(View.GONE);

				// 标题
				holder.tv_photo_title.setText("《" + bean.title + "》");

				// 图片数据
				ArrayList<String> sourceList = new ArrayList<String>();
				ArrayList<String> bigSourceList = new ArrayList<String>();
				for (int i = 0; i < bean.imgList.size(); i++) {
					sourceList.add(bean.imgList.get(i).src);
					bigSourceList.add(bean.imgList.get(i).bigSrc);
				}
				holder.layout_photo_nine_grid.setGridWidth(mPhotoGridWidth);
				holder.layout_photo_nine_grid.setPhoto(sourceList, bigSourceList);

			} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_RES)) {
				holder.layout_content_post.setVisibility(View.GONE);
				holder.layout_content_photo.setVisibility(View.GONE);
				holder.layout_content_res.setVisibility(View.VISIBLE);
				holder.layout_content_text.setVisibility(View.GONE);

				// For resources, `content` becomes the optional caption, `title` the resource name
				// and `resIcon` the type text. `iv_res` and `tv_res_size` are not set here.
				if (TextUtils.isEmpty(bean.content)) {
					holder.tv_res_title.setVisibility(View.GONE);
				} else {
					holder.tv_res_title.setVisibility(View.VISIBLE);
					holder.tv_res_title.setText(bean.content);
				}
				// 资源信息
				holder.tv_res_name.setText(bean.title);
				holder.tv_res_type.setText(bean.resIcon);

			} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_MSG)) {
				holder.layout_content_post.setVisibility(View.GONE);
				holder.layout_content_photo.setVisibility(View.GONE);
				holder.layout_content_res.setVisibility(View.GONE);
				holder.layout_content_text.setVisibility(View.VISIBLE);
				
				// Text items show `content` only when it is not empty, followed by an optional
				// image grid built the same way as for posts.
				if (TextUtils.isEmpty(bean.content)) {
					holder.tv_text_title.setVisibility(View.GONE);
				} else {
					holder.tv_text_title.setVisibility(View.VISIBLE);
					holder.tv_text_title.setText(bean.content);
				}

				// 图片数据
				if (bean.imgList.isEmpty()) {
					holder.layout_text_nine_grid.setVisibility(View.GONE);
				} else {
					holder.layout_text_nine_grid.setVisibility(View.VISIBLE);

					ArrayList<String> sourceList = new ArrayList<String>();
					ArrayList<String> bigSourceList = new ArrayList<String>();
					for (int i = 0; i < bean.imgList.size(); i++) {
						sourceList.add(bean.imgList.get(i).src);
						bigSourceList.add(bean.imgList.get(i).bigSrc);
					}
					holder.layout_text_nine_grid.setGridWidth(mPhotoGridWidth);
					holder.layout_text_nine_grid.setPhotoAndGridColumn(sourceList, bigSourceList);
				}
			} else {
				// For any other type name, all four inner blocks are hidden, and `layout_content`
				// stays visible but empty.
				holder.layout_content_post.setVisibility(View.GONE);
				holder.layout_content_photo.setVisibility(View.GONE);
				holder.layout_content_res.setVisibility(View.GONE);
				holder.layout_content_text.setVisibility(View.GONE);
			}
		} else {
			holder.layout_content.setVisibility(View.GONE);
			holder.layout_forward_content.setVisibility(View.VISIBLE);
			// The forwarded row puts `bean.content` in the description, while the title, body and
			// images come from the original's `startid*` fields.
			holder.tv_forward_desc.setText(bean.content);
			holder.tv_date.setText(bean.startidPubDateStr);

			String identityName = getIdentityName(bean.startidUserType);

			// `target` is the prefix of `text` up to the title. For example, with a
			// name-plus-label of 4 characters and an action of 2 characters, `target` is 4+1+2+1 =
			// 8 characters long, so the first span covers indexes 0 to 8 and the second covers the
			// bracketed title from 8 to the end.
			String text = bean.startidUserName + identityName + " " + bean.startidActionTitle + " " + "《" + bean.startidTitle + "》";
			String target = bean.startidUserName + identityName + " " + bean.startidActionTitle + " ";
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#353535"));
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#7f99eb"));
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			builder.setSpan(blackSpan, 0, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The title span is exclusive-inclusive, so text appended at the end would take the
			// title color. The prefix span is exclusive-exclusive and does not grow.
			builder.setSpan(blueSpan, target.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// Only forwarded posts and photos have a layout; other types hide both forward blocks.
			if (bean.typeName.equals(SpatialBean.TYPE_NAME_POST)) {
				holder.layout_forward_content_post.setVisibility(View.VISIBLE);
				holder.layout_forward_content_photo.setVisibility(View.GONE);

				// 标题
				holder.tv_forward_post_title.setText(builder);

				// 内容
				if (TextUtils.isEmpty(bean.startidContent)) {
					holder.tv_forward_post_content.setVisibility(View.GONE);
				} else {
					holder.tv_forward_post_content.setVisibility(View.VISIBLE);
					holder.tv_forward_post_content.setText(bean.startidContent);
				}

				// 图片数据
				if (bean.startidImgList.isEmpty()) {
					holder.layout_forward_post_nine_grid.setVisibility(View.GONE);
				} else {
					holder.layout_forward_post_nine_grid.setVisibility(View.VISIBLE);

					ArrayList<String> sourceList = new ArrayList<String>();
					ArrayList<String> bigSourceList = new ArrayList<String>();
					for (int i = 0; i < bean.startidImgList.size(); i++) {
						sourceList.add(bean.startidImgList.get(i).src);
						bigSourceList.add(bean.startidImgList.get(i).bigSrc);
					}
					// Forwarded grids use the narrower `mForwardGridWidth`, computed in the
					// constructor.
					holder.layout_forward_post_nine_grid.setGridWidth(mForwardGridWidth);
					holder.layout_forward_post_nine_grid.setPhotoAndGridColumn(sourceList, bigSourceList);
				}

				// click
				setItemClick(holder.tv_forward_post_title, bean);
			} else if (bean.typeName.equals(SpatialBean.TYPE_NAME_PHOTO)) {
				holder.layout_forward_content_post.setVisibility(View.GONE);
				holder.layout_forward_content_photo.setVisibility(View.VISIBLE);

				// 标题
				holder.tv_forward_photo_title.setText(builder);

				// 图片数据
				ArrayList<String> sourceList = new ArrayList<String>();
				ArrayList<String> bigSourceList = new ArrayList<String>();
				for (int i = 0; i < bean.startidImgList.size(); i++) {
					sourceList.add(bean.startidImgList.get(i).src);
					bigSourceList.add(bean.startidImgList.get(i).bigSrc);
				}
				holder.layout_forward_photo_nine_grid.setGridWidth(mForwardGridWidth);
				holder.layout_forward_photo_nine_grid.setPhoto(sourceList, bigSourceList);

			} else {
				holder.layout_forward_content_post.setVisibility(View.GONE);
				holder.layout_forward_content_photo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows `praiseNum` and decides whether the current user has already praised by matching
	 * `mUserId` against the user ids in `praiseList`.
	 */
	private void setPraiseNumView(ViewHolder holder, final SpatialBean bean) {
		holder.tv_praise.setText(bean.praiseNum + "");

		// 自己是否已点赞
		boolean hasPraised = false;
		if (!bean.praiseList.isEmpty()) {
			for (SpatialPraiseBean praiseBean : bean.praiseList) {
				if (praiseBean.userId.equals(mUserId)) {
					hasPraised = true;
					break;
				}
			}
		}

		if (hasPraised) {
			holder.iv_praise.setImageResource(R.drawable.icon_spatial_praised);
			// A praised row gets no click handler, so the user cannot praise twice. Clearing it
			// also drops any handler the recycled row still carried.
			holder.layout_praise.setOnClickListener(null);
		} else {
			holder.iv_praise.setImageResource(R.drawable.icon_spatial_unpraised);
			holder.layout_praise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bean is passed along so that `onSendPraiseStarted` and
					// `onSendPraiseFailed` can change it directly.
					mSpatialHomeAdapterPresenter.sendPraise(bean.id, mUsessionid, bean);
				}
			});
		}
	}

	/**
	 * The icon shows whether the current user appears in `commentList`. Either way, tapping starts
	 * a comment on the item itself, with no reply target.
	 */
	private void setCommentNumView(final ViewHolder holder, final SpatialBean bean, final int position) {
		holder.tv_comment_num.setText(bean.commentNum + "");
		// 自己是否已评论
		boolean hasCommented = false;
		if (!bean.commentList.isEmpty()) {
			for (SpatialCommentBean commentBean : bean.commentList) {
				if (commentBean.userId.equals(mUserId)) {
					hasCommented = true;
					break;
				}
			}
		}

		if (hasCommented) {
			holder.iv_comment_num.setImageResource(R.drawable.icon_spatial_comment);
		} else {
			holder.iv_comment_num.setImageResource(R.drawable.icon_spatial_uncomment);
		}

		holder.layout_comment_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickComment(holder, position, null);
			}
		});
	}

	private void setForwardView(final ViewHolder holder, final SpatialBean bean, final int position) {
		// The share button is hidden for resource and text types and for the current user's own
		// items. Its click handler is cleared so that a recycled row cannot forward the wrong
		// item.
		if (bean.typeName.equals(SpatialBean.TYPE_NAME_RES) || bean.typeName.equals(SpatialBean.TYPE_NAME_MSG) || bean.userId.equals(mUserId)) {
			holder.layout_share.setVisibility(View.GONE);
			holder.layout_share.setOnClickListener(null);
		} else {
			holder.layout_share.setVisibility(View.VISIBLE);
			holder.layout_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickForward(holder, position);
				}
			});
		}
	}

	/**
	 * Rebuilds the comment views on every bind, one `SpatialCommentLayout` per comment. Tapping
	 * another user's comment starts a reply, and tapping the comment box starts a comment on the
	 * item.
	 */
	private void setCommentView(final ViewHolder holder, final SpatialBean bean, final int position) {
		// 评论列表
		if (bean.commentList.isEmpty()) {
			holder.layout_comment_content.setVisibility(View.GONE);
		} else {
			holder.layout_comment_content.setVisibility(View.VISIBLE);
			// Removes the views added by an earlier bind of this recycled row before adding new
			// ones.
			holder.layout_comment_content.removeAllViews();

			for (int i = 0; i < bean.commentList.size(); i++) {
				final SpatialCommentBean commentBean = bean.commentList.get(i);
				SpatialCommentLayout commentLayout = new SpatialCommentLayout(mContext);
				commentLayout.addComment(commentBean);
				holder.layout_comment_content.addView(commentLayout);

				commentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps on the current user's own comments are ignored, so users cannot
						// reply to themselves.
						if (!commentBean.userId.equals(mUserId)) {
							clickComment(holder, position, commentBean);
						}
					}
				});
			}
		}

		holder.layout_comment_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickComment(holder, position, null);
			}
		});
	}

	/**
	 * Records the mode, position, comment-box view and reply target, builds the hint, then fills
	 * the shared input with the saved draft for that target. These fields must be set before
	 * `readCommentInfo`, because `getCommentKey` reads them.
	 */
	private void clickComment(final ViewHolder holder, final int position, final SpatialCommentBean commentBean) {
		if (mSpatialHomeAdapterListener != null) {
			mLastClickForComment = true;
			holder.layout_comment_edit.forceLayout();
			mLastClickCommentPosition = position;
			mLastClickCommentView = holder.layout_comment_edit;
			mLastClickCommentBean = commentBean;
			String hintStr = "";
			if (mLastClickCommentBean == null) {
				hintStr = "评论";
			} else {
				// The reply hint is the reply label followed by the name of the comment's author
				// and a full-width colon.
				hintStr = "回复" + mLastClickCommentBean.userName + "：";
			}
			mSpatialHomeAdapterListener.onRefreshEditContent(readCommentInfo(), hintStr);
			mSpatialHomeAdapterListener.onShowKeyboard();
		}
	}

	/**
	 * Switches to forward mode and records the position and view, but leaves
	 * `mLastClickCommentBean` untouched. The input starts empty and no draft is loaded for
	 * forwards.
	 */
	private void clickForward(final ViewHolder holder, final int position) {
		if (mSpatialHomeAdapterListener != null) {
			mLastClickForComment = false;
			holder.layout_comment_edit.forceLayout();
			mLastClickCommentPosition = position;
			mLastClickCommentView = holder.layout_comment_edit;
			String hintStr = "转发理由";
			mSpatialHomeAdapterListener.onRefreshEditContent("", hintStr);
			mSpatialHomeAdapterListener.onShowKeyboard();
		}
	}

	/**
	 * Sends to whichever kind of target was tapped last, using the position stored by that tap.
	 */
	public void clickSendBtn(String content) {
		if (mLastClickForComment) {
			sendComment(content);
		} else {
			sendForward(content);
		}
	}

	/**
	 * `pid` stays empty for a comment on the item; for a reply it is the id of the comment being
	 * answered.
	 */
	private void sendComment(String content) {
		SpatialBean bean = mSpatialList.get(mLastClickCommentPosition);
		String pid = "";
		if (mLastClickCommentBean != null) {
			pid = mLastClickCommentBean.id;
		}
		mSpatialHomeAdapterPresenter.sendComment(bean.id, pid, content, mUsessionid);
	}

	private void sendForward(String content) {
		SpatialBean bean = mSpatialList.get(mLastClickCommentPosition);
		mSpatialHomeAdapterPresenter.sendForward(bean.id, content, mUsessionid);
	}

	/**
	 * Saves a draft only when the keyboard closes in comment mode; forward text is never stored.
	 */
	public void onKeyBoardVisible(boolean isVisible, String text) {
		if (!isVisible && mLastClickForComment) {
			saveCommentInfo(text);
		}
	}

	/**
	 * Empty or whitespace-only text is not written, so any earlier draft under the same key stays
	 * in place.
	 */
	private void saveCommentInfo(String text) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
		} else {
			EyuPreference.I().putString(getCommentKey(), text);
		}
	}

	private String readCommentInfo() {
		return EyuPreference.I().getString(getCommentKey(), "");
	}

	/**
	 * Uses the key captured when the send started rather than the current one, so a tap on another
	 * item meanwhile does not change which draft is deleted.
	 */
	private void removeCommentInfo() {
		EyuPreference.I().removeKey(mSendCommentKey);
	}

	/**
	 * Builds the key as "Spatial_", the user id, "_", then the target id, which is the replied
	 * comment's id if there is one, otherwise the item id. For example, user 42 on item 7 gives
	 * "Spatial_42_7", and replying there to comment 99 gives "Spatial_42_99".
	 */
	private String getCommentKey() {
		SpatialBean spatialBean = mSpatialList.get(mLastClickCommentPosition);
		String id = spatialBean.id;
		if (mLastClickCommentBean != null && mLastClickCommentBean.id != null) {
			id = mLastClickCommentBean.id;
		}
		return "Spatial_" + mUserId + "_" + id;
	}

	/**
	 * Does nothing until a comment or forward tap has stored a view and a listener is set.
	 * Otherwise it hands the computed offset to `onScrollListView`.
	 */
	public void resizeItemHeight(int keyboardHeight, int statusBarHeight, int bottomCommentHeight, int screenH) {
		if (mLastClickCommentView != null && mSpatialHomeAdapterListener != null) {
			int listMove = resizeViewLocation(mLastClickCommentView, keyboardHeight, statusBarHeight,
					bottomCommentHeight, screenH);
			mSpatialHomeAdapterListener.onScrollListView(listMove);
		}
	}

	private int resizeViewLocation(View view, int keyboardHeight, int statusBarHeight, int bottomCommentHeight,
			int screenH) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int y = location[1];
		// The subtracted term is the screen y just above the bottom bar and keyboard. For example,
		// 1920 + 60 - 120 - 800 = 1060, so a box at y 1500 gives 440; a positive value means the
		// box is below that line, and a negative one means it is above.
		int listMove = y - (screenH + statusBarHeight - bottomCommentHeight - keyboardHeight);
		Log.i("devtag", "viewY = " + y + ", statusBarHeight = " + statusBarHeight + ", bottomCommentHeight = "
				+ bottomCommentHeight + ", keyboardHeight = " + keyboardHeight + ", screenHeight = " + screenH
				+ ", scrollY = " + listMove);
		return listMove;
	}

	/**
	 * Builds a local comment with no id, so the send callbacks can find it by an empty id and
	 * matching text. A top-level comment gets `pId` and `ptId` "0"; a reply gets the parent's id
	 * as `pId`, the item id as `ptId`, and the parent's user.
	 */
	private SpatialCommentBean newLocalCommentBean(String content, String userId, String userName,
			SpatialBean spatialBean, SpatialCommentBean pCommentBean) {
		SpatialCommentBean commentBean = new SpatialCommentBean();
		if (pCommentBean == null) {
			commentBean.tId = spatialBean.id;
			commentBean.pId = "0";
			commentBean.ptId = "0";
			commentBean.userId = userId;
			commentBean.userName = userName;
			commentBean.content = content;
		} else {
			commentBean.tId = spatialBean.id;
			commentBean.userId = userId;
			commentBean.userName = userName;
			commentBean.pId = pCommentBean.id;
			commentBean.ptId = spatialBean.id;
			commentBean.pIdUserId = pCommentBean.userId;
			commentBean.pIdUserName = pCommentBean.userName;
			commentBean.content = content;
		}
		return commentBean;
	}

	/**
	 * Applies the results of requests to the beans in `mSpatialList` and redraws with
	 * `notifyDataSetChanged`.
	 */
	class MyHomeAdapterPresenterCallback implements SpatialHomeAdapterPresenter.HomeAdapterPresenterCallback {
		@Override
		public void onSendPraiseStarted(SpatialBean spatialBean) {
			// 添加点赞
			spatialBean.praiseNum++;
			SpatialPraiseBean praiseBean = new SpatialPraiseBean();
			praiseBean.userId = mUserId;
			praiseBean.userName = mUserName;
			spatialBean.praiseList.add(praiseBean);
			notifyDataSetChanged();
		}

		@Override
		public void onSendPraiseSuccessed(SpatialBean spatialBean) {

		}

		@Override
		public void onSendPraiseFailed(SpatialBean spatialBean) {
			// Undoes the earlier praise by lowering the count and removing the first entry for
			// this user. The `break` right after `remove` stops the for-each loop before it can
			// continue over the changed list.
			spatialBean.praiseNum--;
			for (SpatialPraiseBean praiseBean : spatialBean.praiseList) {
				if (praiseBean.userId.equals(mUserId)) {
					spatialBean.praiseList.remove(praiseBean);
					break;
				}
			}
			notifyDataSetChanged();
			Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSendCommentStarted(String commentContent) {
			// The position and draft key are captured when the send starts, so later taps cannot
			// change which item or draft the success and failure callbacks touch.
			mSendCommentPosition = mLastClickCommentPosition;
			mSendCommentKey = getCommentKey();
			SpatialBean spatialBean = mSpatialList.get(mSendCommentPosition);
			spatialBean.commentNum++;
			// The reply target is taken from `mLastClickCommentBean` as it is now, at send start.
			SpatialCommentBean commentBean = newLocalCommentBean(commentContent, mUserId, mUserName, spatialBean,
					mLastClickCommentBean);
			spatialBean.commentList.add(commentBean);
			notifyDataSetChanged();
		}

		@Override
		public void onSendCommentSuccessed(String commentContent, String commentId) {
			SpatialBean spatialBean = mSpatialList.get(mSendCommentPosition);
			// Searches from the end so the newest unsent entry with the same text gets the server
			// id. The item searched is the one the comment was sent on.
			for (int i = spatialBean.commentList.size() - 1; i >= 0; i--) {
				SpatialCommentBean tempCommentBean = spatialBean.commentList.get(i);
				// Matches the local entry by empty id and equal text; an entry that already has a
				// server id is never rewritten.
				if (TextUtils.isEmpty(tempCommentBean.id) && tempCommentBean.content.equals(commentContent)) {
					tempCommentBean.id = commentId;
					break;
				}
			}
			notifyDataSetChanged();
			// Runs after the id is set, and clears the draft of the target the comment was sent to.
			removeCommentInfo();
		}

		@Override
		public void onSendCommentFailed(String commentContent) {
			// Removes the newest unsent entry with the same text, and lowers `commentNum` only if
			// such an entry is found. The draft is kept, so it comes back the next time that
			// target is tapped.
			SpatialBean spatialBean = mSpatialList.get(mSendCommentPosition);
			for (int i = spatialBean.commentList.size() - 1; i >= 0; i--) {
				SpatialCommentBean tempCommentBean = spatialBean.commentList.get(i);
				if (TextUtils.isEmpty(tempCommentBean.id) && tempCommentBean.content.equals(commentContent)) {
					spatialBean.commentNum--;
					spatialBean.commentList.remove(tempCommentBean);
					break;
				}
			}
			notifyDataSetChanged();
			Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSendForwardSuccessed() {
			Toast.makeText(mContext, "转发成功", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSendForwardFailed() {
			Toast.makeText(mContext, "转发失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Implemented by the host screen: `onShowKeyboard` opens input, `onRefreshEditContent` fills
	 * the shared box with text and a hint, and `onScrollListView` receives the offset from
	 * `resizeItemHeight`.
	 */
	public interface SpatialHomeAdapterListener {
		void onShowKeyboard();

		void onRefreshEditContent(String content, String hint);
		
		void onScrollListView(int y);
	}

	/**
	 * Holds one row's views, looked up once in `getView` and reused through the view's tag; its
	 * groups match the blocks that `setContentView` switches between.
	 */
	public class ViewHolder {
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		TextView tv_type_desc;

		LinearLayout layout_content;
		// 动态
		LinearLayout layout_content_post;
		TextView tv_post_title;
		TextView tv_post_content;
		SpatialNineGridLayout layout_post_nine_grid;
		// 照片
		LinearLayout layout_content_photo;
		TextView tv_photo_title;
		SpatialNineGridLayout layout_photo_nine_grid;
		// 文件
		LinearLayout layout_content_res;
		TextView tv_res_title;
		LinearLayout layout_res;
		ImageView iv_res;
		TextView tv_res_name;
		TextView tv_res_type;
		TextView tv_res_size;
		// 文本
		LinearLayout layout_content_text;
		TextView tv_text_title;
		SpatialNineGridLayout layout_text_nine_grid;

		// 转发
		LinearLayout layout_forward_content;
		TextView tv_forward_desc;
		// 转发动态
		LinearLayout layout_forward_content_post;
		TextView tv_forward_post_title;
		TextView tv_forward_post_content;
		SpatialNineGridLayout layout_forward_post_nine_grid;
		// 转发照片
		LinearLayout layout_forward_content_photo;
		TextView tv_forward_photo_title;
		SpatialNineGridLayout layout_forward_photo_nine_grid;

		// 底部
		TextView tv_date;
		LinearLayout layout_praise;
		ImageView iv_praise;
		TextView tv_praise;
		LinearLayout layout_comment_num;
		ImageView iv_comment_num;
		TextView tv_comment_num;
		LinearLayout layout_share;
		ImageView iv_share;

		// 点赞列表
		SpatialPraiseLayout layout_praise_user;

		// 评论内容
		RelativeLayout layout_comment_edit;
		LinearLayout layout_comment_content;
	}
}
