package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by every doctor field: any edit puts the panel in edit mode, so the select button reads
 * Save.
 */
class DoctorEditWatcher implements TextWatcher {
  final DoctorInfoPanel owner;

  DoctorEditWatcher(DoctorInfoPanel owner) {
    this.owner = owner;
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * This runs after every change, including setText from code, so filling any field turns edit
   * mode on. Nothing in this class turns it off.
   */
  public void afterTextChanged(Editable s) {
    owner.setEditMode(true);
  }
}
