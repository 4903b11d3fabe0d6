package ua.org.norrario.fazagraf.fazagraf_home_m;

/**
 * Holds sample parameters; reset marks every field unset with -1, except mode and scale, which
 * become 0.
 */
class SampleParams {

      private int index;
      private byte mode;
      private int kind;
      private float scale;
      private int start;
      private int count;
      private int size;
      private float bias;
      
      public SampleParams() {reset();}
      
      /**
       * Bias resets to -1.0, not 0, so a reset object has nonzero bias.
       */
      public void reset(){
    	  this.index=-1;
    	  this.mode=0;
    	  this.kind=-1;
    	  this.scale=0.0f;
    	  this.start=-1;
    	  this.count=-1;
    	  this.size=-1;
    	  this.bias=-1.0f;
      }
      
      public void setMode(byte newMode) {this.mode=newMode;}
      public void setScale(float newScale) {this.scale=newScale;}
      public void setIndex(int newIndex) {this.index=newIndex;}
      public void setBias(float newBias) {this.bias=newBias;}
      public int getIndex() {return index;}
      public void setCount(int newCount) {this.count=newCount;}
      public void setKind(int newKind) {this.kind=newKind;}
      public int getCount() {return count;}
      public int getKind() {return kind;}
      public void setStart(int newStart) {this.start=newStart;}
      public byte getMode() {return this.mode;}
      public void setSize(int newSize) {this.size=newSize;}
      public float getScale() {return this.scale;}
      public int getStart() {return this.start;}
      public int getSize() {return this.size;}
      public float getBias() {return this.bias;}
}
