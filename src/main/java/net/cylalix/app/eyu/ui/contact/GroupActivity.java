/*
 * Shows the locally stored groups in a list with pinned section headers, and opens a group chat
 * when a row is tapped. GroupTask queries the local Group table on a background thread for groups
 * that are open or have Often equal to 1. Its onPostExecute either builds rows through setupUI or,
 * on an empty result, asks the server once through MsgGroupTask. When EventBus later posts a
 * matching group broadcast, the query runs again. isNeedSendGroupMessage is shared between the
 * task and the empty view's reload, and limits the server request to one per empty streak.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.GroupHeaderAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HanziConver;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class GroupActivity extends BaseActivity{

	private TextView title;
	private ImageButton leftBtn;
	private PinnedSectionListView sectionlistview;
	private EmptyView empty_view;

	/**
	 * Flat row list backing the adapter: a header Contact followed by its group rows, for each
	 * non-empty section; setupUI clears and rebuilds it.
	 */
	private List<Contact> newContact = new ArrayList<Contact>();
	private GroupHeaderAdapter contactAdapter;

	/**
	 * Set to false once an empty local result has sent the server request, so the next empty
	 * result shows the empty view instead of requesting again.
	 */
	boolean isNeedSendGroupMessage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_contact_view);
		// Registration must come before any group broadcast can arrive, and onDestroy unregisters
		// so the bus stops delivering to a finished activity.
		EventBus.getDefault().register(this);
		initUI();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		newContact.clear();
		super.onDestroy();

	}

	/**
	 * Delivered on the main thread for every posted Bundle. Only the group broadcast with one of
	 * the listed action codes reloads the list; a missing action reads as 0 and is ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast)) {
				if (broadcast.equals(MsgGroupTask.BROADCAST_GROUP)) {
					int action = bundle.getInt("action");
					switch (action) {
					case 1:
					case 3:
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
						// The flag is not reset here, so if an earlier empty result already asked
						// the server, another empty result goes straight to the empty view.
						new GroupTask().execute(new Long[0]);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	private void initUI() {

		// The dialog is dismissed in setupUI or in the second empty branch. On the first empty
		// result it stays up while the server request is pending.
		showDialog();

		findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("群组");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);
		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contactItem = (Contact) parent.getAdapter().getItem(
						position);
				String personId = contactItem.getPersonId();
				// Rows without an id are not opened, and a row whose id is the current user's own
				// id is ignored.
				if (!TextUtils.isEmpty(personId)) {
					if (personId.equals(EyuPreference.I().getPersonId())) {
						return;
					}
					Intent intent = new Intent(GroupActivity.this,
							ChatActivity.class);
					intent.putExtra("chatId", personId);
					String realName = contactItem.getName();
					intent.putExtra("chatName", realName);
					intent.putExtra("chatUserType", "");

					// 是否是开放群
					intent.putExtra("isOpen", contactItem.getIsOpen());
					// Every data row comes from a Group, so the chat is always opened as a group
					// chat.
					intent.putExtra("isGroup", 1);
					startActivity(intent);
				}
			}
		});

		empty_view = (EmptyView) findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Re-arms the server request so that an empty result from this retry fetches from
				// the server again.
				isNeedSendGroupMessage = true;
				empty_view.startAnimation();
				new GroupTask().execute(8L);
			}
		});
		new GroupTask().execute(8L);

	}

	/**
	 * 将群组转换为分组的联系人列表，然后设置到ListView中显示
	 * 
	 * @param groupLS
	 */
	private void setupUI(List<Group> groupLS) {
		dismissdialog();
		List<Integer> sectionPos = new ArrayList<Integer>();
		int index = 0;
		List<Contact> gList = new ArrayList<Contact>();
		List<Contact> dList = new ArrayList<Contact>();

		HanziConver inst = HanziConver.getInst(EyuApplication.I);
		for (Group g : groupLS) {
			Contact item = new Contact();
			String name = g.getGroupName();
			String personId = g.getGroupId();
			int isGroup = 1;
			boolean isOpen = g.getIsOpen();
			String sectionName;
			if (isOpen) {
				sectionName = "我的群";
			} else {
				sectionName = "我的常用讨论组";
			}

			// The pinyin is taken from the section label, not the group name, so all rows in one
			// section share the same pinYin and zimu.
			String pinYin = inst.getPinYinFromFile(sectionName)[0]
					.toUpperCase(Locale.getDefault());
			String zimu;
			// Guards against an empty pinyin string; substring(0, 1) would throw on it.
			if (pinYin.length() > 0) {
				zimu = pinYin.substring(0, 1);
			} else {
				zimu = pinYin;
			}

			String photo = g.getPhoto();
			String state = g.getState();
			item.setName(name);
			item.setPinYin(pinYin);
			item.setZimu(zimu);
			item.setPersonId(personId);
			item.setIsGroup(isGroup);
			item.setIsOpen(isOpen);
			item.setPhoto(photo);
			item.setState(state);

			if (isOpen) {
				gList.add(item);
			} else {
				dList.add(item);
			}

		}

		sectionPos.clear();
		newContact.clear();

		// Each header row carries only a zimu and a name, and its index goes into sectionPos. For
		// example, 2 open groups and 3 discussion groups give 7 rows with headers at positions 0
		// and 3.
		if (gList.size() > 0) {
			Contact contact = new Contact();
			contact.setZimu("g");
			contact.setName("我的群");
			newContact.add(contact);
			index = newContact.indexOf(contact);
			sectionPos.add(index);
			newContact.addAll(gList);
		}

		if (dList.size() > 0) {
			Contact contact = new Contact();
			contact.setZimu("d");
			contact.setName("我的常用讨论组");
			newContact.add(contact);
			index = newContact.indexOf(contact);
			sectionPos.add(index);
			newContact.addAll(dList);
		}

		// A new adapter is built on each refresh instead of updating the old one.
		contactAdapter = new GroupHeaderAdapter(this, newContact,
				sectionPos); // 初始化适配器，设置列表项为完整列表
		sectionlistview.setAdapter(contactAdapter);
	}

	private class GroupTask extends AsyncTask<Long, Integer, List<Group>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Group> doInBackground(Long... params) {
			// The params are ignored, so execute(8L) and execute(new Long[0]) run the same query.
			// Sorting IsOpen in descending order puts open groups first.
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			GroupDao groupsDao = daoSession.getGroupDao();
			QueryBuilder<Group> gQb = groupsDao.queryBuilder();
			gQb.where(gQb
					.or(GroupDao.Properties.IsOpen.eq(true),
							GroupDao.Properties.Often.eq(1)));
			gQb.orderDesc(GroupDao.Properties.IsOpen);
			return gQb.list();

		}

		@Override
		protected void onPostExecute(List<Group> result) {

			// Stops the reload animation only while the empty view is shown, which is when onLoad
			// could have started it.
			if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
				empty_view.stopAnimation();
			}

			// Even if the list has rows, an empty result takes one of the two branches below
			// rather than clearing the list.
			if (result != null && result.size() > 0) {
				setupUI(result);
				empty_view.setVisibility(View.GONE);
			} else {
				if (isNeedSendGroupMessage) {
					isNeedSendGroupMessage = false;
					Log.e("开始获取群组列表");
					MsgGroupTask msgGroupTask = new MsgGroupTask(GroupActivity.this,
							1);
					msgGroupTask.postMsg();
				} else {

					dismissdialog();

					empty_view.setVisibility(View.VISIBLE);
				}
			}
		}

	}

}
