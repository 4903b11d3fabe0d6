/*
 * Fixed-point FIR filter. configure scales double coefficients to ints by 2^gainShift and sizes a
 * circular history. filter then streams samples through that history and keeps it between calls,
 * so consecutive blocks are filtered as one signal. configure must succeed before filter produces
 * output.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

//-----------------------------------------------------------------------------
class FirFilter
//-----------------------------------------------------------------------------
{
   private int order = 0;
   private int[] coeffs = null;
   private int inShift = 0;
   private int outShift = 0;
   private int gainShift = 0;
   private short[] history = null;
   private int historyPos = 0;

   public FirFilter()
   //-----------------------------------
   {
   }

   /**
    * Returns 0 when it cleared the history and 1 when no history exists yet.
    */
   int reset()
   //----------------------------------------------------------------------------
   {
      if (history != null)
      {
         for (int i = 0; i < order; i++) history[i] = 0;
         historyPos = 0;
         return 0;
      }

      return 1;
   }

   int configure(double coeff[], int n, int gainShift, int inShift, int outShift)
   //----------------------------------------------------------------------------
   {
      // Any bad argument clears history, so filter returns 0 until a later configure succeeds.
      if (coeff == null || n <= 0 || gainShift < 0 || gainShift > 24
         || inShift < 0 || inShift > 8
            || outShift < 0 || outShift > gainShift) {
         history = null;  return 0; }

      if (history == null || order != n) history = new short[n];
      if (coeffs == null || order != n) coeffs = new int[n];
      if (history != null && coeffs != null)
      {
         order = n;
         this.inShift = inShift;
         this.outShift = outShift;
         // The input is shifted right by inShift, each product by outShift and the sum by this
         // remainder, which together cancel the 2^gainShift coefficient scale; e.g. gainShift 12,
         // inShift 2 and outShift 4 leave 6.
         this.gainShift = gainShift - inShift - outShift;

         double gain = (double)(1 << gainShift);
         // The cast truncates toward zero: 0.25 with gainShift 12 becomes 1024.
         for (int i = 0; i < order; i++) coeffs[i] = (int)(coeff[i] * gain);
         reset();
         return 1;
      }

      history = null;  return 0;
   }

   int filter(short[] input, int n, short[] output)
   //----------------------------------------------------------------------------
   {
      if (input == null || n <= 0 || output == null || history == null) return 0;

      for (int i = 0; i < n; i++)
      {
         // The newest sample goes at historyPos and the inner loop walks backward with wraparound,
         // so coeffs[0] weights the newest sample and coeffs[l] the one l steps older.
         history[historyPos] = (short)(input[i] >> inShift);
         int sum = 0;
         int pos = historyPos;
         for (int l = 0; l < order; l++)
         {
            sum += (history[pos] * coeffs[l]) >> outShift;
            if (pos <= 0) pos = order - 1;  else pos--;
         }
         output[i] = (short)(sum >> gainShift);
         if (historyPos < order - 1) historyPos++;
         else historyPos = 0;
      }

      return n;
   }
}
