/*
 * Loads a whole faz file into the inherited SignalBuffer on open, then serves it in chunks.
 * readSamples returns -1 once the buffer yields nothing or markCompleted has been called. finish
 * rewinds the buffer so it can be read again.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

//-----------------------------------------------------------------------------
public class EcgFazReader extends FazReader
//-----------------------------------------------------------------------------
{
   EcgFazReader()
   //---------------------
   {
   }


	int readSamples(int limit, short[] buffer)
   //---------------------------------------------------------------------------
	{
      int count = super.readSamples(limit, buffer);
      if (count <= 0 || completed) return -1;
		return count;
	}


	String open(String fazFilePath, String moFilePath, SignalHeader header)
   //---------------------------------------------------------------------------
	{
      // Must run first: it creates or resets the buffer and clears errorMessage, which is returned
      // as null when reading succeeds.
      super.open(fazFilePath, moFilePath, header);

      FazagrafFileReader fazReader = new FazagrafFileReader();
      header.reset();

      int res = fazReader.readFile(fazFilePath, moFilePath, header, buffer);
      if(res<0)
      {
         // The string lookup needs UiHelper.setActivity to have been called.
         errorMessage = UiHelper.getActivity().getString
            (R.string.ANM_EcgSSFF_Error_reading_faz_file);
      }

		return errorMessage;
	}


	boolean finish()
	//-------------------
	{
      buffer.rewind();
      return true;
	}
}
