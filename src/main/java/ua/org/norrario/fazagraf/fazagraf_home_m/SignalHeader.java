/*
 * Holds thirteen text fields of a signal file header, each set on its own and cleared to empty
 * strings by reset. The constructor calls reset, so no field reads null until a setter stores
 * null. Some fields can be read under two names: unit through getUnit and getFirstName, type
 * through getType and getMiddleName, and value through getValue and getPatientId, while name is
 * read only through getLastName.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class SignalHeader
{
   private String name = null;
   private String unit = null;
   private String type = null;
   private String value = null;
   private String group = null;
   private String source = null;
   private String code = null;
   private String date = null;
   private String time = null;
   private String device = null;
   private String channel = null;
   private String note = null;
   private String comment = null;
   
   public SignalHeader()
   {
      // This replaces the null initial values, so a new header reads empty strings.
      this.reset();
   }

   public void reset()
   {
      name = "";
      unit = "";
      type = "";
      value = "";
      group = "";
      source = "";
      code = "";
      date = "";
      time = "";
      device = "";
      channel = "";
      note = "";
      comment = "";
   }

   /**
    * Each setter keeps the reference it is given, so a null argument makes the matching getter
    * return null.
    */
   public void setName(String name) {
      this.name = name;
   }

   public String getUnit() {
      return unit;
   }

   public void setUnit(String unit) {
      this.unit = unit;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public String getCode() {
      return code;
   }

   public void setGroup(String group) {
      this.group = group;
   }

   public String getComment() {
      return comment;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public void setDate(String date) {
      this.date = date;
   }

   public void setTime(String time) {
      this.time = time;
   }

   public void setDevice(String device) {
      this.device = device;
   }

   public void setChannel(String channel) {
      this.channel = channel;
   }

   public void setNote(String note) {
      this.note = note;
   }

   public void setComment(String comment) {
      this.comment = comment;
   }
   /**
    * The patient's names are the first three header fields and the patient id the fourth; the
    * measurement time joins the date and time fields as "dd.mm.yyyy hh:mm:ss".
    */
   public String getLastName() {
      return name;
   }
   public String getFirstName() {
      return unit;
   }
   public String getMiddleName() {
      return type;
   }
   public String getPatientId() {
      return value;
   }
   public String getMeasurementTime() {
      // Joins the stored date and time with one space and does not check their format.
      return date + " " + time;
   }
}
