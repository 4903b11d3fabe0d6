/*
 * Reads a signal file made of a 20-line text header followed by binary samples, and fills a header
 * object and a sample buffer from it. readFile opens the file through ExternalFileIo and pulls
 * bytes through a 512-byte buffer with readByte. It checks the signature and separator lines and
 * copies the descriptive lines into the header. If a buffer is given, it parses rate, data type,
 * scale, bias and count, converts each sample to a 16-bit word and writes the words in chunks.
 * Failures return negative codes; success returns the number of samples read.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

public class FazagrafFileReader
{
  /**
   * Size of both the byte read buffer and the chunk of words passed to writeSamples.
   */
  private static final int DEFAULT_BUFFERSIZE = 512;
  private static final int HEADER_LINECOUNT   =  20;
  /**
   * Indexes of the header lines in file order; KEYFIELD lines go to the header object and FIELD
   * lines drive sample parsing.
   */
  private static final int FIELD_SIGNATURE    =   0;
  private static final int KEYFIELD_NAME      =   1;
  private static final int KEYFIELD_UNIT      =   2;
  private static final int KEYFIELD_TYPE      =   3;
  private static final int KEYFIELD_VALUE     =   4;
  private static final int KEYFIELD_SOURCE    =   5;
  private static final int KEYFIELD_CODE      =   6;
  private static final int KEYFIELD_GROUP     =   7;
  private static final int KEYFIELD_DATE      =   8;
  private static final int KEYFIELD_TIME      =   9;
  private static final int KEYFIELD_DEVICE    =  10;
  private static final int KEYFIELD_CHANNEL   =  11;
  private static final int KEYFIELD_NOTE      =  12;
  private static final int KEYFIELD_COMMENT   =  13;
  private static final int FIELD_RATE         =  14;
  private static final int FIELD_DTYPE        =  15;
  private static final int FIELD_SCALE        =  16;
  private static final int FIELD_BIAS         =  17;
  private static final int FIELD_SEPARATOR    =  18;
  private static final int FIELD_VALCOUNT     =  19;

  /**
   * Read state shared by readFile and readByte; bufferPos indexes the next unread byte among the
   * first bufferLength bytes.
   */
  private ExternalFileIo connection;
  private byte[] buffer;
  private int bufferLength;
  private int bufferPos;

  public FazagrafFileReader() {
    this.connection = null;
    this.buffer = null;
    this.bufferLength = 0;
    this.bufferPos = 0; }

  private short readByte() {
    // Refills the buffer only when it is used up; a read of zero or fewer bytes is reported as -1,
    // so callers treat any negative value as end of data.
    if (this.bufferPos >= this.bufferLength) {
      this.bufferLength = this.connection.read(this.buffer, 0, DEFAULT_BUFFERSIZE);
      if (this.bufferLength <= 0) {
        return -1; }
      this.bufferPos = 0; }
    int byteval = this.buffer[this.bufferPos++];
    // Masking gives 0..255, which keeps real bytes apart from the -1 end marker.
    return (short)(byteval & 0xff); }

  /**
   * Accepts only strings of exactly 19 characters: two digits, dot, two digits, dot, four digits,
   * a space, then three two-digit groups split by colons. Null or any other shape returns false;
   * digit values are not range checked.
   */
  public static boolean isValidTimestamp(String src) {
    if (src == null ||
        src.length() != 19 ||
        src.charAt( 0) < '0' || src.charAt( 0) > '9' ||
        src.charAt( 1) < '0' || src.charAt( 1) > '9' ||
        src.charAt( 2) != '.' ||
        src.charAt( 3) < '0' || src.charAt( 3) > '9' ||
        src.charAt( 4) < '0' || src.charAt( 4) > '9' ||
        src.charAt( 5) != '.' ||
        src.charAt( 6) < '0' || src.charAt( 6) > '9' ||
        src.charAt( 7) < '0' || src.charAt( 7) > '9' ||
        src.charAt( 8) < '0' || src.charAt( 8) > '9' ||
        src.charAt( 9) < '0' || src.charAt( 9) > '9' ||
        src.charAt(10) != ' ' ||
        src.charAt(11) < '0' || src.charAt(11) > '9' ||
        src.charAt(12) < '0' || src.charAt(12) > '9' ||
        src.charAt(13) != ':' ||
        src.charAt(14) < '0' || src.charAt(14) > '9' ||
        src.charAt(15) < '0' || src.charAt(15) > '9' ||
        src.charAt(16) != ':' ||
        src.charAt(17) < '0' || src.charAt(17) > '9' ||
        src.charAt(18) < '0' || src.charAt(18) > '9') {
      return false; }
    return true; }

  public int readFile(String filedir, String filename, SignalHeader header, SignalBuffer signal) {
    // Return codes: -100 for no file name, the negative open result as is, -101 for a short header
    // or short data, -102 for a wrong signature, -103 for a wrong separator or data type, and -104
    // for a bad rate.
    if (filename == null) {
      return -100; }
    this.connection = new ExternalFileIo();
    long contentSize = this.connection.open(filedir, filename, false);
    if (contentSize < 0) {
      return (int)contentSize; }
    // The buffer is kept across calls; the counters are reset so no bytes from an earlier file are
    // reused.
    if (this.buffer == null) {
      this.buffer = new byte[DEFAULT_BUFFERSIZE]; }
    this.bufferLength = 0;
    this.bufferPos = 0;
    String[] headerItem = new String[HEADER_LINECOUNT];
    for (int i = 0; i < HEADER_LINECOUNT; i++) {
      headerItem[i] = null; }
    // Each header line ends at a CR followed by LF. Characters below space, including those two,
    // are dropped, so the line text holds only printable characters.
    for (int line = 0; line < HEADER_LINECOUNT; line++) {
      char prevch = ' ';
      StringBuilder lineBuffer = new StringBuilder(1000);
      short byteval;
      while ((byteval = this.readByte()) >= 0) {
        char nextch = Cp1251Decoder.decodeChar((byte)byteval);
        if (nextch >= ' ') {
          lineBuffer.append(nextch); }
        if (prevch == '\r' && nextch == '\n') {
          break; } // Это конец строки
        prevch = nextch; } // while читаем строки блока заголовка
      // Reaching end of data before a line ends leaves that line and all later ones null, which
      // the check below reports as -101.
      if (byteval <= 0) {
        break; }
      headerItem[line] = new String(lineBuffer); }
    // Checking only the last line is enough, since lines are filled in order and stop at the first
    // short one.
    if (headerItem[HEADER_LINECOUNT - 1] == null) {
      this.connection.close();
      return -101; }
    if (headerItem[FIELD_SIGNATURE].compareTo("Fazagraf File v1") != 0) {
      this.connection.close();
      return -102; }
    if (headerItem[FIELD_SEPARATOR].compareTo("-----") != 0) {
      this.connection.close();
      return -103; }
   // A null header skips this step, for callers that want only the sample data; each line is
   // trimmed before it is stored.
   if (header != null) {
      // Извлекаем и записываем содержимое блока заголовка
      header.setName   (headerItem[KEYFIELD_NAME   ].trim());
      header.setUnit   (headerItem[KEYFIELD_UNIT   ].trim());
      header.setType   (headerItem[KEYFIELD_TYPE   ].trim());
      header.setValue  (headerItem[KEYFIELD_VALUE  ].trim());
      header.setSource (headerItem[KEYFIELD_SOURCE ].trim());
      header.setCode   (headerItem[KEYFIELD_CODE   ].trim());
      header.setGroup  (headerItem[KEYFIELD_GROUP  ].trim());
      header.setDate   (headerItem[KEYFIELD_DATE   ].trim());
      header.setTime   (headerItem[KEYFIELD_TIME   ].trim());
      header.setDevice (headerItem[KEYFIELD_DEVICE ].trim());
      header.setChannel(headerItem[KEYFIELD_CHANNEL].trim());
      header.setNote   (headerItem[KEYFIELD_NOTE   ].trim());
      header.setComment(headerItem[KEYFIELD_COMMENT].trim()); }
    // Without a buffer only the header is read, and the result is the negative close status or 0.
    if (signal == null) {
      contentSize = this.connection.close();
      if (contentSize < 0) {
        return (int)contentSize; }
      return 0; }
    double  sampleRate   = 0.0;
    double  samplePeriod = -1.0;
    float   scale    = 0;
    float   bias     = 0;
    int     valcount = -1;
    boolean is8bit   = false;
    boolean is16bit  = false;
    boolean is64bit  = false;
    try {
      // Commas become dots so decimal commas parse. Any unparsable number resets all four values,
      // and the negative period then ends in the -104 code below.
      headerItem[FIELD_RATE   ] = headerItem[FIELD_RATE   ].replace(',', '.');
      samplePeriod = Double.parseDouble (headerItem[FIELD_RATE   ]);
      headerItem[FIELD_SCALE  ] = headerItem[FIELD_SCALE  ].replace(',', '.');
      scale    = Float.parseFloat(headerItem[FIELD_SCALE  ]);
      headerItem[FIELD_BIAS   ] = headerItem[FIELD_BIAS   ].replace(',', '.');
      bias     = Float.parseFloat(headerItem[FIELD_BIAS   ]);
      valcount = Integer.parseInt(headerItem[FIELD_VALCOUNT]);
    } catch (NumberFormatException nfe) {
      samplePeriod = -1.0;
      scale    = 0.0f;
      bias     = 0.0f;
      valcount = -1; } // try/catch числовых полей
    // The rate line holds the sample period; for example 0.002 gives a rate of 500.
    if(samplePeriod > 0) {
      // Rounded to a whole rate; for example, a period of 0.003 gives 333.33 and then 333.
      sampleRate = Math.rint(1.0 / samplePeriod); }
    // The count is capped at the buffer's capacity, so a file with more samples is read only in
    // part.
    if (valcount > signal.getCapacity()) {
      valcount = signal.getCapacity();   }
    if (sampleRate <= 0) {
      this.connection.close();
      return -104; }
    // The type name is matched case-insensitively against three names; any other name returns
    // -103.
    headerItem[FIELD_DTYPE] = headerItem[FIELD_DTYPE].toLowerCase();
    is8bit   = (headerItem[FIELD_DTYPE].compareTo("byte"    ) == 0);
    is16bit  = (headerItem[FIELD_DTYPE].compareTo("smallint") == 0);
    is64bit  = (headerItem[FIELD_DTYPE].compareTo("double"  ) == 0);
    if (!is8bit && !is16bit && !is64bit) {
      this.connection.close();
      return -103; }
    // Byte and double data are stored with a fixed gain of 0.0002 and no offset, after being
    // converted to steps of that gain below. 16-bit words keep the file's own scale and bias.
    if (is8bit ) { signal.reset(sampleRate, 0.0002f, 0.0f); }
    if (is16bit) { signal.reset(sampleRate, scale,   bias);  }
    if (is64bit) { signal.reset(sampleRate, 0.0002f, 0.0f); }
    double value = 0.0;
    short  word  = 0;
    int    badValue = 0;
    int    wordbuffercount = 0;
    int block;
    short[] wordbuffer = new short[DEFAULT_BUFFERSIZE];
    for (block = 0; block < valcount; block++) {
      if (is8bit) {
        // A read past the end marks the file bad; the conversion still runs on the -1, but that
        // word is never stored.
        short bval = this.readByte();
        if (bval < 0) {
          badValue = 1; }
        // An unsigned byte, scaled like the doubles below to the fixed gain and clamped to ±32767.
        word = (short)Math.max(-0x00007fff, Math.min(+0x00007fff, Math.rint((bval * scale + bias) * 5000))); }
      if (is16bit) {
        // Little-endian, low byte first: 0x34 then 0x12 gives 0x1234, and the cast turns values
        // above 0x7fff into negative shorts.
        short loval = this.readByte();
        short hival = this.readByte();
        if (loval < 0 || hival < 0) {
          badValue = 1; }
        loval &= 0xff;
        hival &= 0xff;
        word = (short)(loval | (hival << 8)); }
      if (is64bit) {
        long  lval = 0;
        for (int k = 0; k < 8; k++) { // байты идут от младшего к старшему
          short knxt = this.readByte();
          if (knxt < 0) {
            badValue = 1; }
          lval |= (long)(knxt & 0xff) << (8 * k); }
        // The eight bytes are the raw bits of a double. Its value is scaled and biased, converted
        // to steps of 0.0002 and clamped; for example, 7.0 with scale 1 and bias 0 gives 35000,
        // which is stored as 32767.
        if (badValue == 0) {
          value = Math.rint((Double.longBitsToDouble(lval) * scale + bias) * 5000);
          if (value < -0x00007fff) {
            word = -0x00007fff; }
          else {
          if (value > +0x00007fff) {
            word = +0x00007fff; }
          else {
            word = (short)value; }}} }
      // Any missing byte closes the file and returns -101; chunks already passed to writeSamples
      // are not undone here.
      if (badValue != 0) {
        this.connection.close();
        return -101; } // Ошибка в файле!
      wordbuffer[wordbuffercount++] = word;
      // A chunk goes out when 512 words are gathered or at the last sample; for example, 1000
      // samples are written as 512 and then 488.
      if (wordbuffercount >= DEFAULT_BUFFERSIZE || block >= valcount - 1) {
        signal.writeSamples(wordbuffer, 0, wordbuffercount, -1);
        wordbuffercount = 0; }
      } // for (block = 0; block < valcount; block++)
    // A negative close status replaces the count.
    contentSize = this.connection.close();
    if(contentSize < 0) {
      return (int)contentSize; }
    return valcount; }

} // class FazagrafFileReader
