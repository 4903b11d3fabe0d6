package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Panel for entering and selecting information about the certifying doctor.
 */
public class DoctorInfoPanel {

  private TableLayout table      = null;
  private EditText    surnameEdit    = null;
  private EditText    nameEdit   = null;
  private EditText    patronymicEdit = null;
  private EditText    emailEdit        = null;
  private EditText    clinicEdit     = null;
  private Button      deleteButton     = null;
  private Button      newButton     = null;
  private Button      previousButton  = null;
  private Button      nextButton  = null;
  private Button      selectButton   = null;

  /**
   * Run by the cancel task after the panel's content is cleared; may stay null, in which case
   * closing just empties the screen.
   */
  Runnable callback = null;

  private int     doctorCount = 0;
  private TrackInfo[] doctors = null;

  /**
   * Index into doctors, or -1 when the list is empty, not loaded yet, or the selection was
   * cancelled while editing.
   */
  int         currentIndex = -1;
  /**
   * Can hold an unsaved new record that is not in doctors, so it must not be assumed to equal
   * doctors[currentIndex].
   */
  TrackInfo   currentDoctor = null;
  boolean editMode = false;

  private Runnable cancelTask = new  DoctorCancelTask(this);

  /**
   * Returns the id the database gives for the saved record, or a negative value after
   * showing an error toast.
   */
  private long saveDoctor(TrackInfo doctor) {
    FhmDatabase db = new FhmDatabase(UiHelper.getActivity());
    db.prepareDirectory();
    long id = db.saveDoctor(doctor);
    if (id<0) {
      UiHelper.showToast(
              UiHelper.getActivity().getString(R.string.ModeDoctorSel_error_save_doctor_info)
                + "\n" + db.getLastError(),Toast.LENGTH_LONG);
    }
    return id;
  }

  /**
   * Both branches keep the select button enabled; only its label changes between save and select.
   */
  void setEditMode(boolean on) {
    editMode = on;
    if (editMode) {
      selectButton.setText(
              UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_save));
      selectButton.setEnabled(true);
    } else {
      selectButton.setText(
              UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_select));
      selectButton.setEnabled(true);
    }
  }

  /**
   * Counts as a failure unless exactly one row was removed, so a missing or duplicated id
   * also shows the error toast.
   */
  private boolean deleteDoctor(long id) {
    boolean result = true;
    FhmDatabase db = new FhmDatabase(UiHelper.getActivity());
    db.prepareDirectory();
    int deletedCnt = db.deleteDoctor(id);
    if (deletedCnt!=1) {
      UiHelper.showToast(
              UiHelper.getActivity().getString(R.string.ModeDoctorSel_error_delete_doctor_info)
                + "\n" + db.getLastError(),Toast.LENGTH_LONG);
      result = false;
    }
    return result;
  }

  /**
   * Builds the widgets once; later calls see a non-null table and do nothing, so the field
   * references stay tied to the shown views.
   */
  private void buildView() {
    if (table==null) {
      // Create layout
      table = UiHelper.createTableLayout();
      // Add header
      TextView textView = UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_doctor_info_input), -1,true);
      table.addView(textView);
      // TableRow for doctor's properties label
      TableRow tableRow  = UiHelper.createTableRow();
      tableRow.addView(UiHelper.createTextView("",0, true));
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_doctor_info),0,true));
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_actions),0,true));
      table.addView(tableRow);
      // Any changes done event
      TextWatcher editEventListener = new DoctorEditWatcher(this);
      // TableRow for surname
      tableRow  = UiHelper.createTableRow();
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_surname),0, true));
      // One shared watcher is attached to every edit field, so typing in any of them triggers the
      // same edit handling.
      surnameEdit = UiHelper.createEditText("", 0xFFEEEEEE, InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      surnameEdit.addTextChangedListener(editEventListener);
      tableRow.addView(surnameEdit);
      deleteButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_delete));
      deleteButton.setOnClickListener(new DeleteDoctorClickListener(this));
      tableRow.addView(deleteButton);
      table.addView(tableRow);
      // TableRow for name
      tableRow  = UiHelper.createTableRow();
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_name),0, true));
      nameEdit = UiHelper.createEditText("",0xFFEEEEEE, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      nameEdit.addTextChangedListener(editEventListener);
      tableRow.addView(nameEdit);
      newButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_new));
      newButton.setOnClickListener(new NewDoctorClickListener(this));
      tableRow.addView(newButton);
      table.addView(tableRow);
      // TableRow for patronymic
      tableRow  = UiHelper.createTableRow();
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_patronymic),0, true));
      patronymicEdit = UiHelper.createEditText("",0xFFEEEEEE, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      patronymicEdit.addTextChangedListener(editEventListener);
      tableRow.addView(patronymicEdit);
      previousButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_previous));
      previousButton.setOnClickListener(new PreviousDoctorClickListener(this));
      tableRow.addView(previousButton);
      table.addView(tableRow);
      // TableRow for email
      tableRow  = UiHelper.createTableRow();
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_email),0, true));
      emailEdit = UiHelper.createEditText("",0xFFEEEEEE, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_CLASS_TEXT);
      emailEdit.addTextChangedListener(editEventListener);
      tableRow.addView(emailEdit);
      nextButton = UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_next));
      nextButton.setOnClickListener(new NextDoctorClickListener(this));
      tableRow.addView(nextButton);
      table.addView(tableRow);
      // TableRow for clinic
      tableRow  = UiHelper.createTableRow();
      tableRow.addView(UiHelper.createTextView(UiHelper.getActivity().getString(R.string.ModeDoctorSel_label_clinic),0, true));
      clinicEdit = UiHelper.createEditText("",0xFFEEEEEE, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
      clinicEdit.addTextChangedListener(editEventListener);
      tableRow.addView(clinicEdit);
      selectButton= UiHelper.createTextButton(UiHelper.getActivity().getString(R.string.ModeDoctorSel_button_select));
      selectButton.setOnClickListener(new SaveDoctorClickListener(this));
      tableRow.addView(selectButton);
      table.addView(tableRow);
      // Let the input column shrink and stretch
      table.setColumnShrinkable(1, true);
      table.setColumnStretchable(1, true);
      // Keep the soft keyboard hidden
     UiHelper.getActivity().getWindow().setSoftInputMode(
             WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
  }

  /**
   * Records with a negative id were never saved, so nothing is deleted for them. After a
   * reload the same index is kept if it still exists, otherwise the first record is shown. For
   * example, deleting index 2 of 3 leaves 2 records, and the view wraps to index 0.
   */
  final void deleteCurrent() {
    if (currentDoctor.id>=0) {
      int prevDoctorIndex = currentIndex;
      deleteDoctor(currentDoctor.id);
      loadDoctors();
      if (doctorCount>0) {
        if (prevDoctorIndex<doctorCount) {
          currentIndex = prevDoctorIndex;
        } else {
          currentIndex = 0;
        }
        currentDoctor = doctors[currentIndex];
        editMode = false;
      }
      // Runs even when the list became empty; loadDoctors then supplies a blank record in edit
      // mode, so currentDoctor is not null.
      fillFields();
    }
  }

  /**
   * Keeps currentIndex unchanged, so hasCurrent can still be true while the unsaved record is
   * shown.
   */
  final void newDoctor() {
    currentDoctor = new TrackInfo();
    editMode = true;
    fillFields();
  }

  /**
   * Wraps around: from index 0 with 4 records it moves to index 3.
   */
  final void showPrevious() {
    if (hasCurrent()) {
      currentIndex--;
      if (currentIndex < 0) {
        currentIndex = doctorCount - 1;
      }
      currentDoctor = doctors[currentIndex];
      editMode = false;
      fillFields();
    }
  }

  /**
   * Wraps around: from index 3 with 4 records it moves to index 0.
   */
  final void showNext() {
    if (hasCurrent()) {
      currentIndex++;
      if (currentIndex >= doctorCount) {
        currentIndex = 0;
      }
      currentDoctor = doctors[currentIndex];
      editMode = false;
      fillFields();
    }
  }

  /**
   * Outside edit mode the button means "select" and closes the panel through the cancel task,
   * keeping the current record.
   */
  final void saveCurrent() {
    if (editMode) {
      currentDoctor.surname = surnameEdit.getText().toString().trim();
      currentDoctor.name = nameEdit.getText().toString().trim();
      currentDoctor.patronymic = patronymicEdit.getText().toString().trim();
      currentDoctor.emailAddress = emailEdit.getText().toString().trim();
      currentDoctor.clinicName = clinicEdit.getText().toString().trim();
      long searchId = saveDoctor(currentDoctor);
      // An existing record keeps its own id as its key, so it is searched for by that value
      // instead of by what the save returned.
      if (currentDoctor.id>=0) {
        searchId = currentDoctor.id;
      }
      loadDoctors();
      // If the id is not found, loadDoctors' default (index 0, or a blank new record) is
      // kept.
      if (doctorCount>0) {
        for (int ix = 0; ix < doctorCount; ix++) {
          if (doctors[ix].id == searchId) {
            currentIndex = ix;
            currentDoctor = doctors[ix];
            editMode = false;
            break;
          }
        }
      }
      fillFields();
    } else {
      cancelTask.run();
    }
  }

  private boolean hasCurrent() {
    return (doctorCount>0 && doctors!=null && currentIndex>=0 && currentIndex<doctorCount);
  }

  /**
   * Copies editMode first because the setText calls fire the shared edit watcher, which may change
   * it.
   */
  private void fillFields() {
    boolean edit = editMode;
    surnameEdit.setText(currentDoctor.surname);
    nameEdit.setText(currentDoctor.name);
    patronymicEdit.setText(currentDoctor.patronymic);
    emailEdit.setText(currentDoctor.emailAddress);
    clinicEdit.setText(currentDoctor.clinicName);
    // Uses > 0 while deleteCurrent checks >= 0, so a record with id 0 shows a disabled
    // delete button.
    deleteButton.setEnabled(currentDoctor.id>0);
    newButton.setEnabled(true);
    previousButton.setEnabled(doctorCount>1);
    nextButton.setEnabled(doctorCount>1);
    setEditMode(edit);
  }

  /**
   * Resets all selection state before querying, leaving a blank record that is not in the list. A
   * null result with no error means an empty list and starts a blank record in edit mode. Returns
   * false on any database error.
   */
  private boolean loadDoctors() {
    boolean result = false;
    doctors = null;
    doctorCount = 0;
    currentIndex = -1;
    currentDoctor = new TrackInfo();
    editMode = false;
    FhmDatabase db = new FhmDatabase(UiHelper.getActivity());
    if (!db.prepareDirectory()) {
      UiHelper.showToast(
              UiHelper.getActivity().getString(R.string.ModeDoctorSel_error_no_doctors_db)
                + "\n" + db.getLastError(),Toast.LENGTH_LONG);
    } else {
      doctors = db.findDoctors(null);
      if (db.getLastError()!=null) {
        UiHelper.showToast(
                UiHelper.getActivity().getString(R.string.ModeDoctorSel_error_search_doctors_in_db)
                  + "\n" + db.getLastError(),Toast.LENGTH_LONG);
        doctors = null;
      } else {
        if (doctors!=null) {
          doctorCount = doctors.length;
          currentIndex = 0;
          currentDoctor = doctors[currentIndex];
        } else {
          currentDoctor = new TrackInfo();
          editMode = true;
        }
        result = true;
      }
    }
    return result;
  }

  public String getCurrentName() {
    // Joins surname, name and patronymic with single spaces; returns null when no stored record is
    // selected.
    return (hasCurrent()) ? currentDoctor.surname+" "+currentDoctor.name+" "+currentDoctor.patronymic : null;
  }

  public String getCurrentEmail() {
    return (hasCurrent()) ? currentDoctor.emailAddress : null;
  }


  /**
   * Reloads from the database on every open, so the selection always starts at the first record.
   */
  public void open(Runnable callback) {
    this.callback = callback;
    if (table==null) {
      buildView();
    }
    loadDoctors();
    fillFields();
    Fazagraf_Home_M_Activity.setBackHandler(cancelTask);
    Fazagraf_Home_M_Activity.setContent(table);
  }


}
