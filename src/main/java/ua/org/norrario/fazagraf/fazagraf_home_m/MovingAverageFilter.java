package ua.org.norrario.fazagraf.fazagraf_home_m;

/**
 * Subtracts a moving average from the signal. Each output is one buffered sample minus the mean of
 * the last windowSize inputs.
 */
class MovingAverageFilter {
   private int      windowSize;                                           // Размер окна усреднения (длина кольцевого буфера buffer)   
   private int      writeIndex;                                           // Индекс для записи следующего сэмпла в кольцевой буфер buffer   
   private int      filled;                                               // Количество данных, занесённых в кольцевой буфер buffer (не больше windowSize). В начале обрабатываемого потока равно 0.
   private int      runningSum;                                           // Сумма всех данных, находящихся в кольцевом буфере. 
   private short[]  buffer      = null;                                   // Буфер данных для расчёта среднего значения   

   
   
   // ----------------------------------------------------------------------------------------------
   
   public MovingAverageFilter(                                            // constructor 
   ) {
	   
   } // constructor
   
   
   
   /**
    * A size of zero or less drops the buffer, so filter returns 0 until it is reset again. The
    * buffer is reallocated only when the size changes. Otherwise it is just zeroed. Returns 1 on
    * success.
    */
   int resetWindow( int newWindowSize ) {
	   if( newWindowSize <= 0 ) {
         if( buffer != null ) buffer = null;
         return( 0 );
	   }

      if( (buffer != null) && (windowSize != newWindowSize) ) buffer = null;
      if( buffer == null ) { buffer = new short[newWindowSize]; windowSize = newWindowSize; }
      if( buffer == null ) return( 0 );
      
      for( int j=0; j<windowSize; j++ ) buffer[j] = 0;
      
      writeIndex  = 0;
      filled      = 0;
      runningSum  = 0;

      return( 1 );
      
   } // resetWindow
   
   
   
   int filter( short[] src, int nSamples, short[] dst ) {
      int q;

      if( (src      ==  null) ||
          (nSamples <=    0 ) ||
          (dst      ==  null)  ) return( 0 );

      if( buffer    ==  null   ) return( 0 );
      
      q = 0;
  
      for( int j=0; j<nSamples; j++ ) {
         // Keeps runningSum equal to the sum of the buffer by swapping the oldest sample for the
         // new one.
         runningSum -= buffer[writeIndex];
         runningSum += src   [j];
    
         buffer[writeIndex] = src[j];

         if( writeIndex < windowSize - 1 ) writeIndex++; else writeIndex = 0;
         if( filled     < windowSize     ) filled++;

         // No output is produced until the window is full. After a reset, the first windowSize-1
         // inputs give nothing, so dst needs room for at most nSamples values.
         if( filled < windowSize ) continue;

         // Wraps the index. For example, with windowSize 5 and writeIndex 1, avgIndex is -1 + 5 =
         // 4.
         int avgIndex = writeIndex - windowSize/2;
         if( avgIndex < 0 ) avgIndex += windowSize;
         // Integer division truncates toward zero. The difference is cast to short.
         dst[q] = (short)(buffer[avgIndex] - runningSum / filled);
         q++;
      } // for( int j=0; j<nSamples; j++ )
      
      return( q );
      
   } // filter
   
} // class MovingAverageFilter

/* EOF */
