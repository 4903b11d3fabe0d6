package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.app.AlertDialog;
import android.widget.Toast;

/**
 * Runs after an ECG recording ends: checks the result and updates the patient's beat-interval
 * statistics in the database.
 */
class ProcessEcgTask implements Runnable
{
    public void run()
    {
        // The button goes back to its idle text before any early return, so it never stays in the
        // stop state.
        Fazagraf_Home_M_Activity.ecgButton.setText(R.string.FHM_button_ecg);
        String error = EcgRecorder.getErrorMessage();
        if(error != null)                         // error reported by the recorder
        {
            UiHelper.showToast (
                    Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_ecg_processing_error)+"\n"+error,
                    Toast.LENGTH_LONG);
            return;                               // list of patients a new record are not updated
        }
        SignalHeader sh = Fazagraf_Home_M_Activity.dataSource;
        String pLast = sh.getLastName(); // patient last name
        String pFirst = sh.getFirstName(); // patient first name
        String pMid = sh.getMiddleName(); // patient middle name
        String measDateTime = sh.getMeasurementTime(); // measurement time
        Fazagraf_Home_M_Activity.patientLabel.setText(pLast+" "+pFirst+" "+pMid+"   "+measDateTime);
        SignalBuffer x = EcgRecorder.getEcgBuffer(); // ECG raw data
        BeatBuffer bb = EcgRecorder.getRrCalculator(); // ECG beat list
        // At most 30 cycles are used, and never more than the detected count minus 2; e.g. 20
        // detected gives 18.
        int mb = 30;                              // do not process more than this number of ECG cycles
        int nb = bb.getBeatCount();                // number of detected ECG cycles
        if(mb > nb-2)
            mb = nb-2;                          // we get some extra cycles, so cut them off
        // With fewer than 5 usable cycles, which includes 6 or fewer detected, nothing is saved.
        if(mb < 5)                                // too few cycles of ECG
        {
            UiHelper.showToast (
                    Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_there_are_too_few_ECG_cycles)+"\n"+Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_ecg_processing_is_imposible),
                    Toast.LENGTH_LONG);
            return;                               // list of patients a new record are not updated
        }
        // Starts at cycle 1, so the first cycle is skipped; 0.75f is passed as given.
        BeatDetector.detectBeats(x,bb,1,mb,0.75f); // discard 1 first (unstalbe) ECG cycle, process other cycles

        // Last and first names are required for matching a record; a missing middle name is stored
        // as empty.
        if(pLast == null || pLast.length() == 0 || pFirst == null || pFirst.length() == 0)
        {
            UiHelper.showToast (
                    Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_patient_names_isnt_complete_2)+"\n"+Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_patient_state_indication_imposible),
                    Toast.LENGTH_LONG);
            return;                               // list of patients a new record are not updated
        }
        if(pMid == null) pMid = "";

        // Set before the date check, so it stays true even when the date check returns early.
        Fazagraf_Home_M_Activity.running = true;
        if(!FazagrafFileReader.isValidTimestamp(measDateTime)) // invalid measurement time
        {
            UiHelper.showToast (
                    Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_error_in_date_and_time_of_measurement)+"\n"+Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_write_to_database_impossible),
                    Toast.LENGTH_LONG);
            return;                               // list of patients a new record are not updated
        }

        // Defaults for a first measurement; the statistics below replace them when a record is
        // found.
        Fazagraf_Home_M_Activity.measurementCount = 0;                // reset measurement counter
        Fazagraf_Home_M_Activity.meanBt = 0;               // reset mean value
        Fazagraf_Home_M_Activity.sigmaBt = 0;               // reset deviation
        Fazagraf_Home_M_Activity.currentBt = EcgRecorder.getRrCalculator().computeMeanAmplitude();    // calculate mean BT
                                        // update database
        FhmDatabase fd = new FhmDatabase(Fazagraf_Home_M_Activity.instance);
        PatientRecord[] pr = null;
        // Every database failure below returns before anything is written.
        if(!fd.prepareDirectory())
        {
            UiHelper.showToast (
                    Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_error_patient_database_not_found)+"\n"+fd.getLastError(),
                    Toast.LENGTH_LONG);
            return;                               // list of patients a new record are not updated
        }
        pr = fd.findPatientsByName(pLast,pFirst,pMid);
        if(fd.getLastError() != null)
        {
            UiHelper.showToast (
                    Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_error_searching_patient_in_database)+"\n"+fd.getLastError(),
                    Toast.LENGTH_LONG);
            return;                               // list of patients a new record are not updated
        }
        boolean addRec = false;
        if(pr != null)
        {
            // Two or more matches are refused so statistics are never merged into the wrong
            // record.
            if(pr.length > 1)
            {
                UiHelper.showToast (
                        Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_error_database_found_several_patients_with_given_name)+"\n"+Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_accumulation_of_statistics_impossible),
                        Toast.LENGTH_LONG);
                return;                             // list of patients a new record are not updated
            }
                                        // date/time of new measurement
            int y1 = Integer.parseInt(measDateTime.substring(6,10),10);
            int m1 = Integer.parseInt(measDateTime.substring(3,5),10);
            int d1 = Integer.parseInt(measDateTime.substring(0,2),10);
            int hh1 = Integer.parseInt(measDateTime.substring(11,13),10);
            int mm1 = Integer.parseInt(measDateTime.substring(14,16),10);
            int ss1 = Integer.parseInt(measDateTime.substring(17,19),10);
            String dt = pr[0].lastMeasDateTime;
                                        // date/time of existing record
            int y2 = Integer.parseInt(dt.substring(6,10),10);
            int m2 = Integer.parseInt(dt.substring(3,5),10);
            int d2 = Integer.parseInt(dt.substring(0,2),10);
            int hh2 = Integer.parseInt(dt.substring(11,13),10);
            int mm2 = Integer.parseInt(dt.substring(14,16),10);
            int ss2 = Integer.parseInt(dt.substring(17,19),10);
                                        // compare dates and times
            addRec = false;
            // Fields are compared from year down to second, so only a strictly later time sets
            // addRec; an equal time does not.
            if(y1 > y2) addRec = true;                // add new record only if new date/time is later
            else if(y1 == y2)                         // than the last one in the list
            {
                if(m1 > m2) addRec = true;
                else if(m1 == m2)
                {
                    if(d1 > d2) addRec = true;
                    else if(d1 == d2)
                    {
                        if(hh1 > hh2) addRec = true;
                        else if(hh1 == hh2)
                        {
                            if(mm1 > mm2) addRec = true;
                            else if(mm1 == mm2)
                            {
                                if(ss1 > ss2) addRec = true;
                            }
                        }
                    }
                }
            }
                                        // recalculate beat-to-beat statistics
            Fazagraf_Home_M_Activity.measurementCount = Integer.parseInt(pr[0].measurementsCounter,10);
            float sbt = Float.parseFloat(pr[0].sumBt);
            float s2b = Float.parseFloat(pr[0].sumSqrBt);
            float mnb = Float.parseFloat(pr[0].minBt);
            float mxb = Float.parseFloat(pr[0].maxBt);
            if(addRec)                              // the measurement date/time is later
            {                                       // than the last record of this patient
                    Fazagraf_Home_M_Activity.measurementCount++;                // increment measurement counter
                    sbt = sbt + Fazagraf_Home_M_Activity.currentBt;             // accumulate sum of mean BT
                    s2b = s2b + Fazagraf_Home_M_Activity.currentBt*Fazagraf_Home_M_Activity.currentBt;        // accumulate sum of square BT
                    if(mnb > Fazagraf_Home_M_Activity.currentBt) mnb = Fazagraf_Home_M_Activity.currentBt;
                    if(mxb < Fazagraf_Home_M_Activity.currentBt) mxb = Fazagraf_Home_M_Activity.currentBt;
            }
            // Population variance = sumSq/n - mean^2; e.g. intervals 0.8 and 1.0 give mean 0.9,
            // variance 0.82-0.81=0.01, sigma 0.1. Rounding can make it slightly negative, and then
            // sqrt gives NaN.
            Fazagraf_Home_M_Activity.meanBt = sbt/Fazagraf_Home_M_Activity.measurementCount;             // update mean BT
            Fazagraf_Home_M_Activity.sigmaBt = s2b/Fazagraf_Home_M_Activity.measurementCount-Fazagraf_Home_M_Activity.meanBt*Fazagraf_Home_M_Activity.meanBt;
            Fazagraf_Home_M_Activity.sigmaBt = (float)Math.sqrt(Fazagraf_Home_M_Activity.sigmaBt);    // update mean BT standard deviation
                                        // update record fields
            if(addRec)
            {
                pr[0].lastMeasDateTime = measDateTime;
                pr[0].measurementsCounter = Integer.toString(Fazagraf_Home_M_Activity.measurementCount);
                pr[0].sumBt = Float.toString(sbt);
                pr[0].sumSqrBt = Float.toString(s2b);
                pr[0].minBt = Float.toString(mnb);
                pr[0].maxBt = Float.toString(mxb);
            }
        }
        else
        {
            // New patient: this measurement is the only one, so mean equals it and sigma is 0.
            addRec = true;
            Fazagraf_Home_M_Activity.measurementCount = 1;
            Fazagraf_Home_M_Activity.meanBt = Fazagraf_Home_M_Activity.currentBt;
            Fazagraf_Home_M_Activity.sigmaBt = 0;
            pr = new PatientRecord[1];
            pr[0] = new PatientRecord();
            // An id of -1 marks the record as new for savePatient.
            pr[0].id = -1;                           // add new record
            pr[0].surname = pLast;
            pr[0].name = pFirst;
            pr[0].patronymic = pMid;
            pr[0].birthDate = sh.getPatientId();     // patient unique ID from signal header
            pr[0].recordCreationDateTime = measDateTime;                 // first measurement at the same time
            pr[0].lastMeasDateTime = measDateTime;                 // first measurement at the same time
            pr[0].measurementsCounter = Integer.toString(Fazagraf_Home_M_Activity.measurementCount);    // 1st meas
            pr[0].sumBt = Float.toString(Fazagraf_Home_M_Activity.currentBt);     // 1st meas
            pr[0].sumSqrBt = Float.toString(Fazagraf_Home_M_Activity.currentBt*Fazagraf_Home_M_Activity.currentBt);    // 1st meas
            pr[0].minBt = Float.toString(Fazagraf_Home_M_Activity.currentBt);     // 1st meas
            pr[0].maxBt = Float.toString(Fazagraf_Home_M_Activity.currentBt);     // 1st meas
        }
        // Buttons are enabled only once all checks have passed; the early returns above skip this.
        Fazagraf_Home_M_Activity.setButtonsEnabled(true);
        if(addRec)                      // make changes only for a new record
        {
            // A negative result means the save failed.
            long nu = fd.savePatient(pr[0]);
            if(nu < 0)
            {
                UiHelper.showToast (
                        Fazagraf_Home_M_Activity.instance.getString(R.string.FHM_message_error_updating_patient_information_in_database),
                        Toast.LENGTH_LONG);
                return;
            }
            else
            {
                if (SignalSettingsPanel.isDebugEnabled())            // show statistics only in administrative mode
                {
                    String msg = pLast+" "+pFirst+" "+pMid+"\n"+
                            measDateTime+"\n"+
                            "BT_Average  = "+ Fazagraf_Home_M_Activity.meanBt+"\n"+
                            "BT_Sigma    = "+ Fazagraf_Home_M_Activity.sigmaBt+"\n"+"\n"+
                            "MeasCounter = "+pr[0].measurementsCounter+"\n"+
                            "SumBT       = "+pr[0].sumBt+"\n"+
                            "SumSqrBT    = "+pr[0].sumSqrBt+"\n"+
                            "MinBT       = "+pr[0].minBt+"\n"+
                            "MaxBT       = "+pr[0].maxBt;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Fazagraf_Home_M_Activity.instance,AlertDialog.THEME_TRADITIONAL);
                    AlertDialog dialog = builder.setTitle("Patients Data Base Update").setMessage(msg).setPositiveButton("Ok",null).show();
                }
            }
        }
    }
}
