/*
 * Shows a form for creating or editing one item of a list, including the extra text fields defined
 * by the list's type, and writes the result to the local database. onCreateView loads the list,
 * its type and attributes, the item and its stored attribute values, in that order, then builds
 * the dynamic fields and fills the views. On save, validation copies field text into
 * mCustomAttributesValues and records old values into jsonChanges; the item, list member, list
 * date, attributes and a history log row are then written, and the activity finishes. The deadline
 * picker and member chooser report back through callbacks that replace mItemDeadlineBean and
 * assigneeId.
 */
package com.taldaza.flexibee.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.AttributeBean;
import com.taldaza.flexibee.beans.ItemDeadlineBean;
import com.taldaza.flexibee.listeners.OnItemDeadlineSelectedListener;
import com.taldaza.flexibee.listeners.OnMembersChosenListener;
import com.taldaza.flexibee.notification.NotificationsManager;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBItemAttributesController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemLogController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListMembersController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeAttributeController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemLogModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListMemberModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.ui.ChooseMembersDialog;
import com.taldaza.flexibee.utility.AnalyticsUtil;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.LNTConstants;
import com.taldaza.flexibee.utility.Log;
import com.taldaza.flexibee.utility.StringUtil;
import com.taldaza.flexibee.utility.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemFragment extends SherlockFragment implements LNTConstants, OnMembersChosenListener {
	private static final String TAG = "AddTaskToDoFragment";
	private EditText etTaskSummary;
	private RadioGroup radioGroupTaskPriority;
	private RadioButton radLow;
	private RadioButton radMedium;
	private RadioButton radUrgent;
	private EditText etTaskNotes;

	private TextView tvTaskDeadlineValue;
	private ImageView ivTaskEditDeadline;
		
	private TextView tvTaskAssigneeValue;
	private ImageView ivTaskEditAssignee;
	/**
	 * Id of the chosen assignee; 0 until a new item defaults it to the current user, a stored item
	 * loads it, or the member chooser replaces it.
	 */
	int assigneeId = 0;

	private DatePickerFragment mDatePickerFragment;
	/**
	 * Value -1 means no list was passed; initItemInfo then takes the list from the stored item.
	 */
	int mListId;
	/**
	 * A value above 0 means an existing item is edited; otherwise a new item is built.
	 */
	int mTaskId;

	private AppUser mAppUser;
	private DBListModel mListModel;
	private DBListTypeModel mListTypeModel;
	/**
	 * Attributes of the list type, in query order; mCustomAttributesFields holds their EditTexts
	 * in the same order.
	 */
	private ArrayList<DBListTypeAttributeModel> mListTypeAttributes = new ArrayList<DBListTypeAttributeModel>();
	private ArrayList<EditText> mCustomAttributesFields = new ArrayList<EditText>();
	/**
	 * One bean per attribute key; id above 0 marks a stored row to update rather than insert.
	 */
	private HashMap<String, AttributeBean> mCustomAttributesValues = new HashMap<String, AttributeBean>();
	
	private DBItemModel mItemModel;
	private ItemDeadlineBean mItemDeadlineBean = new ItemDeadlineBean();
	
	/**
	 * Stays null until the first change; maps field names to their values before this edit, for
	 * the history log.
	 */
	private JSONObject jsonChanges = null;
	private boolean isNewItem = false;

	public static AddItemFragment newInstance(int listId, int taskId) {
		AddItemFragment fragment = new AddItemFragment();

		Bundle args = new Bundle();
		args.putInt("KEY_LIST_ID", listId);
		args.putInt("KEY_TASK_ID", taskId);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without arguments both ids stay 0, so a new item is built.
		if (getArguments() != null) {
			mListId = getArguments().getInt("KEY_LIST_ID");
			mTaskId = getArguments().getInt("KEY_TASK_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_task, container, false);
		mAppUser = new PreferenceFactory(getActivity()).getCurrentUser();
		initActionBar();
		// initListInfo must run before initItemInfo, which can rerun it with the item's list id,
		// and before initCustomAttributesInfo, which only fills beans this step put in the map.
		initListInfo();
		initItemInfo();
		initCustomAttributesInfo();
		initCustomFields(view);
		// Views are looked up here, so setDataInViews and the assignee default below must come
		// after this call.
		initViews(view);
		setDataInViews();
		// Runs after setDataInViews so new items get the current user while stored items keep
		// their loaded assignee.
		if (mItemModel == null || mItemModel._id == 0) {
			// set user as assignee for new items
			assigneeId = mAppUser.user.localId;
			tvTaskAssigneeValue.setText(mAppUser.getName());
		}

		return view;
	}

	/**
	 * Loads the list, then its type, then the type's attributes; each attribute gets a bean
	 * holding only its key, so later steps can look up every attribute by key. For a type with
	 * attributes color and size, the map gets two beans with id 0.
	 */
	private void initListInfo() {
		if (mListId != -1) {
			Cursor cursorList = DBListController.get(getActivity(), BaseColumns._ID + "=" + mListId);
			mListModel = DBListController.getItemFromCursor(cursorList);

			Cursor cursorListType = DBListTypeController.get(getActivity(), BaseColumns._ID + "=" + mListModel.listTypeId);
			mListTypeModel = DBListTypeController.getItemFromCursor(cursorListType);

			Cursor cursorListTypeAttributes = DBListTypeAttributeController.get(getActivity(), "list_type_id=" + mListTypeModel._id);
			if (cursorListTypeAttributes != null) {
				for (int i = 0; i < cursorListTypeAttributes.getCount(); i++) {
					cursorListTypeAttributes.moveToPosition(i);
					DBListTypeAttributeModel attributeModel = DBListTypeAttributeController.getItemFromCursor(cursorListTypeAttributes);
					mListTypeAttributes.add(attributeModel);

					// add to attributes map
					AttributeBean attr = new AttributeBean();
					attr.key = attributeModel.key;
					mCustomAttributesValues.put(attr.key, attr);
				}
			}
		}
	}

	private void initItemInfo() {
		if (mTaskId > 0) {
			Cursor cursor = DBItemController.get(getActivity(), BaseColumns._ID + "=" + mTaskId);
			mItemModel = DBItemController.getItemFromCursor(cursor);
		}
		else 
			mItemModel = new DBItemModel(); // for new items

		// no list id was passed, fall back to the item's list
		if (mListId == -1 && mItemModel.listId > 0) {
			mListId = mItemModel.listId;
			initListInfo();
		}
	}

	/**
	 * Copies stored id and value onto the beans for existing items; rows whose key is not an
	 * attribute of the list type are skipped, and nothing is read when the type has no attributes.
	 */
	private void initCustomAttributesInfo() {
		if (mTaskId > 0) {
			Cursor attributesCursor = DBItemAttributesController.get(getActivity(), "item_id=" + mTaskId);
			if (attributesCursor != null) {
				int count = attributesCursor.getCount();
				if (count > 0 && mCustomAttributesValues.size() > 0) {
					for (int i = 0; i < count; i++) {
						attributesCursor.moveToPosition(i);
						DBItemAttributeModel model = DBItemAttributesController.getItemFromCursor(attributesCursor);
						AttributeBean attr = mCustomAttributesValues.get(model.attributeKey);
						if (attr == null)
							continue;
						attr.id = model.id;
						attr.value = model.value;
						mCustomAttributesValues.put(attr.key, attr);
					}
				}
			}
		}
	}

	/**
	 * Adds a label, an input field and a spacer per attribute and prefills each field from the
	 * bean with the same key.
	 */
	private void initCustomFields(View view) {		
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutCustomFields);

		if (mListTypeAttributes.size() > 0 )
			layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (DBListTypeAttributeModel attribute : mListTypeAttributes) {
			LinearLayout container = (LinearLayout) inflater
					.inflate(R.layout.component_add_dynamic_item, null);
			TextView lblField = (TextView) container
					.findViewById(R.id.tvEditItemLabel);
			lblField.setText(attribute.name);

			EditText txtField = (EditText) container
					.findViewById(R.id.edEditItemText);
			txtField.setHint(attribute.name);
			// Only the type string Integer gets a numeric keyboard; every other type gets plain
			// text.
			txtField.setInputType(attribute.type.equals("Integer") ? InputType.TYPE_CLASS_NUMBER
					: InputType.TYPE_CLASS_TEXT);

			// The name, required flag and key travel on the field as tags so isValid can check and
			// store it without the attribute list.
			txtField.setTag(R.string.TAG_ATTRIBUTE_NAME, attribute.name);
			txtField.setTag(R.string.TAG_ATTRIBUTE_REQUIRED, attribute.required == 1);
			txtField.setTag(R.string.TAG_ATTRIBUTE_KEY, attribute.key);

			mCustomAttributesFields.add(txtField);

			layout.addView(container);

			// add 8dp margin
			View v = new View(getActivity());
			// Converts 8 dp to pixels, for example 16 px at density 2.0.
			v.setLayoutParams(new ViewGroup.LayoutParams(1000, (int) (8 * getActivity().getResources().getDisplayMetrics().density)));
			layout.addView(v);

			// set attribute value
			if (mCustomAttributesValues.containsKey(attribute.key)) {
				AttributeBean attr = mCustomAttributesValues.get(attribute.key);
				txtField.setText(attr.value);
			}
		}
	}

	private void initViews(View view) {
		etTaskSummary = (EditText) view.findViewById(R.id.etTaskSummary);
		radioGroupTaskPriority = (RadioGroup) view.findViewById(R.id.radioGroupTaskPriority);
		radLow = (RadioButton) view.findViewById(R.id.radPriorityLow);
		radMedium = (RadioButton) view.findViewById(R.id.radPriorityMedium);
		radUrgent = (RadioButton) view.findViewById(R.id.radPriorityUrgent);

		tvTaskDeadlineValue = (TextView) view.findViewById(R.id.tvTaskDeadlineValue);
		ivTaskEditDeadline = (ImageView) view.findViewById(R.id.ivTaskEditDeadline);		
		ivTaskEditDeadline.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				showDeadlinePicker();				
			}
		});

		tvTaskAssigneeValue = (TextView) view.findViewById(R.id.tvTaskAssigneeValue);
		ivTaskEditAssignee = (ImageView) view.findViewById(R.id.ivTaskEditAssignee);
		ivTaskEditAssignee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactPicker();
			}
		});
		
		etTaskNotes = (EditText) view.findViewById(R.id.etTaskNotes);
	}

	/**
	 * Fills the form only for stored items (id above 0); a new item leaves the form blank.
	 */
	private void setDataInViews() {
		if (mItemModel == null)
			DialogsManager.showToast(getActivity(), "Ops! Unkown error!");
		else if (mItemModel._id > 0) {
			etTaskSummary.setText(mItemModel.summary);
			// Priority values 0, 1 and 2 check low, medium and urgent; any other value leaves no
			// button checked.
			switch (mItemModel.getItemPriority()) {
			case 0:
				radLow.setChecked(true);
				break;
			case 1:
				radMedium.setChecked(true);
				break;
			case 2:
				radUrgent.setChecked(true);
				break;
			}
			// The bean gets the stored deadline even when it is 0, so getDeadline later returns
			// the same 0 unless the user picks a date.
			mItemDeadlineBean.setDate(new Date(mItemModel.deadline));
			mItemDeadlineBean.setRepeatMode(mItemModel.repeatMode);
			
			mItemDeadlineBean.setRepeatDays(ItemUtils.getRepeatDays(mItemModel.repeatDescription));
			
			if (mItemModel.deadline == 0)
				tvTaskDeadlineValue.setText(getString(R.string.item_no_deadline));
			else 
				tvTaskDeadlineValue.setText(ItemUtils.getDisplayableDeadline(getActivity(), mItemDeadlineBean));

			if (mItemModel.assigneeId > 0) {
				// The assignee is kept only when the user query returns a cursor; otherwise
				// assigneeId keeps its earlier value.
				Cursor cursor = DBUserController.get(getActivity(), BaseColumns._ID + "=" + mItemModel.assigneeId);
				if (cursor != null) {
					DBUserModel userModel = DBUserController.getItemFromCursor(cursor);
					assigneeId = mItemModel.assigneeId;
					tvTaskAssigneeValue.setText(userModel.getName());
				}
			}

			etTaskNotes.setText(mItemModel.notes);
		}
	}
	
	/**
	 * Requires a summary, then walks the custom fields in order and stops at the first empty
	 * required one with a toast. Fields before that point have already had their text copied into
	 * the beans and their changes recorded, even when the check fails. Each stored value that
	 * differs from the new text is recorded first: stored red, typed blue gives color: red in
	 * jsonChanges.
	 */
	private boolean isValid() {
		boolean valid = false;
		if (!TextUtils.isEmpty(getSummary())) {
			valid = true;

			for (EditText txtField : mCustomAttributesFields) {
				Boolean isRequired = (Boolean) txtField.getTag(R.string.TAG_ATTRIBUTE_REQUIRED);
				String fieldKey = (String) txtField.getTag(R.string.TAG_ATTRIBUTE_KEY);
				String fieldName = (String) txtField.getTag(R.string.TAG_ATTRIBUTE_NAME);

				if (isRequired && TextUtils.isEmpty(txtField.getText())) {
					valid = false;
					DialogsManager.showToast(getActivity(), "Please enter " + fieldName + "!");
					break;
				} else {
					AttributeBean attr;
					if (mCustomAttributesValues.containsKey(fieldKey))
						attr = mCustomAttributesValues.get(fieldKey);
					else
						attr = new AttributeBean();
					attr.key = fieldKey;
					// a stored value that this edit changes goes into the item's history
					if (attr.id > 0 && !attr.value.equals(txtField.getText().toString()))
						addChange(fieldKey, attr.value);
					attr.value = txtField.getText().toString();
					mCustomAttributesValues.put(fieldKey, attr);
				}
			}
		} else
			DialogsManager.showToast(getActivity(), "Please enter summary!");

		return valid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save: {
			save();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * setChanges must run before setItemModel, because it compares the model's stored values with
	 * the form before setItemModel overwrites them.
	 */
	private void save() {
		if (isValid()) {
			setChanges();
			int currentItemId = 0;
			setItemModel();

			if (mItemModel != null) {

				if (mItemModel._id > 0) { 
					// update existing item
					isNewItem = false;
					DBItemController.update(getActivity(), mItemModel);
					currentItemId = mItemModel._id;
					AnalyticsUtil.trackAction("UpdateItem");
				} else { 
					// insert new item
					isNewItem = true;
					Uri itemUri = DBItemController.insert(getActivity(), mItemModel);
					if (itemUri != null)
						currentItemId = Integer.parseInt(itemUri.getPathSegments().get(1));
					AnalyticsUtil.trackAction("AddItem");
				}

				// update alarm and reminders
				if (mItemModel.deadline > 0 && assigneeId == mAppUser.user.localId)
					NotificationsManager.changeTaskNotification(getActivity(), true, currentItemId, mItemModel.deadline);

				if (mItemModel.deadline > 0)
					AnalyticsUtil.trackAction("AddItemDeadline");
				if (assigneeId != mAppUser.user.localId)
					AnalyticsUtil.trackAction("AssignedItemToMember");
				if (mItemModel.notes != null && !mItemModel.notes.trim().isEmpty())
					AnalyticsUtil.trackAction("AddItemNote");
				if (mItemDeadlineBean != null && mItemDeadlineBean.getRepeatMode() != DBItemModel.ItemRepeatMode.NONE)
					AnalyticsUtil.trackAction("AddItemRepeatingDeadline");

				// add new list members if needed
				Cursor c = DBListMembersController.get(
						getActivity(),
						"list_id=" + mItemModel.listId
						+ " AND user_id=" + mItemModel.assigneeId);
				// A membership row for the list and assignee is inserted only when the query
				// returns a null cursor.
				if (c == null) {
					DBListMemberModel listMemberModel = new DBListMemberModel(mItemModel.listId, mItemModel.assigneeId);
					DBListMembersController.insert(getActivity(), listMemberModel);
				}

				// update list with new date modified; an item of no list has none
				if (mListModel != null) {
					mListModel.dateModified = System.currentTimeMillis();
					mListModel.isSynced = false;
					DBListController.update(getActivity(), mListModel);
				}

				// Attribute rows need the item id, so they are written only after the item row has
				// an id.
				if (currentItemId != 0) {
					// insert or update attributes
					for (int i = 0; i < mListTypeAttributes.size(); i++) {
						DBListTypeAttributeModel listTypeAttributeModel = mListTypeAttributes.get(i);
						if (mCustomAttributesValues.containsKey(listTypeAttributeModel.key)) {
							AttributeBean attr = mCustomAttributesValues.get(listTypeAttributeModel.key);
							DBItemAttributeModel attributeModel = new DBItemAttributeModel();

							// Beans loaded with a stored id update their row; others are inserted
							// with the current item id.
							if (attr.id > 0) {
								attributeModel.id = attr.id;
								attributeModel.attributeKey = attr.key;
								attributeModel.value = attr.value;
								attributeModel.itemId = currentItemId; // update current item id
								DBItemAttributesController.update(getActivity(), attributeModel);
							}
							else { // new attribute
								attributeModel.attributeKey = attr.key;
								attributeModel.value = attr.value;
								attributeModel.itemId = currentItemId; // update current item id
								DBItemAttributesController.insert(getActivity(), attributeModel);
							}
						}
					}
				}

				// The history row goes in before the activity closes; finishing also ends this
				// fragment.
				addChangesToHistory(currentItemId);
				getActivity().finish();
			} // end add/update
		} // end isValid
	}
	
	private void initActionBar() {
		getSherlockActivity().getSupportActionBar().setTitle("Add an item");
	}
	
	/**
	 * The picker edits the current bean; its result arrives through
	 * mOnItemDeadlineSelectedListener, which is attached after show.
	 */
	private void showDeadlinePicker() {
		mDatePickerFragment = DatePickerFragment.newInstance(null);
		mDatePickerFragment.setItemDeadlineBean(mItemDeadlineBean);
		mDatePickerFragment.show(getChildFragmentManager(), TAG);
		mDatePickerFragment.setOnItemDeadlineSelectedListener(mOnItemDeadlineSelectedListener);
	}

	/**
	 * Replaces the whole bean, so getDeadline and setItemModel use the picked date and repeat
	 * settings.
	 */
	OnItemDeadlineSelectedListener mOnItemDeadlineSelectedListener = new OnItemDeadlineSelectedListener() {
		@Override
		public void onSelectDate(ItemDeadlineBean itemDeadline) {
			mItemDeadlineBean = itemDeadline;
			tvTaskDeadlineValue.setText(ItemUtils.getDisplayableDeadline(getActivity(), itemDeadline));
		}
	};

	/**
	 * Copies form values onto mItemModel; dateCreated is set once, while dateModified, owner and
	 * sync flag are reset on each save.
	 */
	private void setItemModel() {
		mItemModel.summary = getSummary();
		mItemModel.priority = getPriority();
		mItemModel.deadline = getDeadline();
		mItemModel.notes = getNotes();
		
		if (mItemModel.dateCreated == 0)
			mItemModel.dateCreated = System.currentTimeMillis();
		
		// A new item is always pending; a stored item becomes pending only when reassigned to
		// someone other than the current user.
		if (mItemModel._id != 0) {
			if (mItemModel.assigneeId != assigneeId && assigneeId != mAppUser.user.localId)
				mItemModel.status = DBItemModel.ItemStatus.PENDING;
		} else
			mItemModel.status = DBItemModel.ItemStatus.PENDING;
		
		mItemModel.dateModified = System.currentTimeMillis();
		mItemModel.listId = mListId;
		mItemModel.ownerId = mAppUser.user.localId;
		mItemModel.assigneeId = assigneeId;
		mItemModel.repeatMode = mItemDeadlineBean.getRepeatMode();
		// Turns the repeat day list into plain text, for example [2, 4] into 2, 4.
		mItemModel.repeatDescription = mItemDeadlineBean.getRepeatDays().toString().replace("[", "").replace("]", "");
		mItemModel.isSynced = false;
	}
	
	private String getSummary() {
		return etTaskSummary.getText().toString();
	}
	
	/**
	 * Medium or no checked button both map to NORMAL.
	 */
	private DBItemModel.ItemPriority getPriority() {           
		DBItemModel.ItemPriority priority;

		switch(radioGroupTaskPriority.getCheckedRadioButtonId()) {
		case R.id.radPriorityLow:
			priority = DBItemModel.ItemPriority.LOW;
			break;
		case R.id.radPriorityUrgent:
			priority = DBItemModel.ItemPriority.URGENT;
			break;
		default:
			priority = DBItemModel.ItemPriority.NORMAL;
			break;
		}

		return priority;
	}
	
	private String getNotes() {
		return etTaskNotes.getText().toString();
	}
	
	/**
	 * Returns the bean's date in epoch milliseconds; 0 only when the bean is null.
	 */
	private long getDeadline() {
		return mItemDeadlineBean != null ? mItemDeadlineBean.getDate().getTime() : 0;
	}

	/**
	 * Preselects the current assignee, or the current user when none is set, and lets the chooser
	 * return a single member.
	 */
	private void showContactPicker() {
		ArrayList<Integer> selectedMembers = new ArrayList<Integer>();
		if (assigneeId > 0)
			selectedMembers.add(assigneeId);
		else
			selectedMembers.add(mAppUser.user.localId);

		ChooseMembersDialog dialog = ChooseMembersDialog.getInstance(getActivity());
		dialog.setSelectionMode(ChooseMembersDialog.SelectionMode.SELECT_SINGLE);
		dialog.setOnMembersChosenListener(this);
		dialog.setSelectedMembers(selectedMembers);
		dialog.setTitle(getString(R.string.choose_assignee));
		dialog.showDialog();
	}

	@Override
	public void onMembersChosen(ArrayList<DBUserModel> users) {
		if (users != null && users.size() > 0) {
			assigneeId = users.get(0)._id;
			tvTaskAssigneeValue.setText(users.get(0).getName());
		}
	}

	/**
	 * Builds the deadline text as today, tomorrow or a formatted date, then the repeat mode and
	 * the repeat day names. The tomorrow check adds 1 to today's day number within the same month
	 * and year, so a deadline on 1 February seen on 31 January shows as a date.
	 */
	public void displayItemDeadline(ItemDeadlineBean deadlineBean) {

		String deadline = "";

		Calendar c = Calendar.getInstance();
		c.setTime(deadlineBean.getDate());
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		c.setTime(new Date());
		if (c.get(Calendar.DAY_OF_MONTH) == day
				&& c.get(Calendar.MONTH) == month
				&& c.get(Calendar.YEAR) == year) {
			deadline += getString(R.string.today) + "\n";
		} else if (c.get(Calendar.DAY_OF_MONTH) + 1 == day
				&& c.get(Calendar.MONTH) == month
				&& c.get(Calendar.YEAR) == year) {
			deadline += getString(R.string.tomorrow) + "\n";
		} else {
			deadline += StringUtil.convertTimestampToStringDate(deadlineBean
					.getDate().getTime()) + "\n";
		}

		if (deadlineBean.getRepeatMode() != DBItemModel.ItemRepeatMode.NONE) {
			deadline += getString(R.string.repeats) + " "
					+ deadlineBean.getRepeatMode() + "\n";

			DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
			ArrayList<Integer> repeatDays = deadlineBean.getRepeatDays();

			if (repeatDays.size() > 0) {
				deadline += getString(R.string.repeats_on_days) + " ";
				int weekday;
				String weekdayName;
				for (int i = 0; i < repeatDays.size(); i++) {
					weekday = repeatDays.get(i);
					// Repeat days index the locale's weekday names by Calendar day numbers 1 to 7,
					// Sunday first.
					weekdayName = symbols.getWeekdays()[weekday];
					deadline += weekdayName + ", ";
				}

				// Drops the trailing comma and space, giving for example Monday, Wednesday for
				// days 2 and 4 in English.
				deadline = deadline.substring(0, deadline.length() - 2);
			}
		}

		tvTaskDeadlineValue.setText(deadline);
	}
	
	/**
	 * Writes one history row per save, marked created or updated by isNewItem; ids below 1, from a
	 * failed insert, write nothing.
	 */
	private void addChangesToHistory(int id) {
		if (id >= 1) {
			Log.i(TAG, "addChangesToHistory");
			DBItemLogModel itemLog = new DBItemLogModel();
			itemLog.itemId = id;
			itemLog.actorId = mAppUser.user.localId;
			itemLog.dateCreated = System.currentTimeMillis();
			itemLog.comments = "";
			itemLog.isSynced = false;

			// changes stays unset when no field was recorded, as for every new item.
			if (jsonChanges != null)
				itemLog.changes = jsonChanges.toString();

			itemLog.deviceId = Utils.getDeviceId(getActivity());

			if (isNewItem)
				itemLog.action = DBItemLogModel.ItemLogAction.CREATED;
			else 
				itemLog.action = DBItemLogModel.ItemLogAction.UPDATED;

			Uri uri = DBItemLogController.insert(getActivity(), itemLog);
			if (uri != null)
				Log.i(TAG, "addChangesToHistory: inserted");
			else 
				Log.e(TAG, "addChangesToHistory: failed to insert");
		}
	}

	/**
	 * Records old values of stored items' fields that the form changes: summary Milk edited to Oat
	 * milk gives summary: Milk. Notes compare from the form side, so stored null notes count as
	 * changed; repeat days are compared only when a description is stored.
	 */
	private void setChanges() {
		if (mItemModel._id > 0) {
			// summary
			if (!mItemModel.summary.equals(getSummary()))
				addChange("summary", mItemModel.summary);
			// priority
			if (!mItemModel.priority.equals(getPriority()))
				addChange("priority", mItemModel.priority);
			// deadline
			if (mItemModel.deadline != getDeadline())
				addChange("deadline", mItemModel.deadline);
			// notes
			if (!getNotes().equals(mItemModel.notes))
				addChange("notes", mItemModel.notes);
			// repeat days
			String repeatDays = mItemDeadlineBean.getRepeatDays().toString().replace("[", "").replace("]", "");
			if (mItemModel.repeatDescription != null && !mItemModel.repeatDescription.equals(repeatDays))
				addChange("repeat_description", mItemModel.repeatDescription);
		}
	}

	/**
	 * Creates the JSON object on first use; a repeated key replaces its earlier value, and a
	 * failing put is printed and skipped, leaving other entries in place.
	 */
	private void addChange(String key, Object value) {
		if (jsonChanges == null)
			jsonChanges = new JSONObject();
		try {
			jsonChanges.put(key, value);
			Log.i(TAG, "addChange: " + key + ": " + value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
