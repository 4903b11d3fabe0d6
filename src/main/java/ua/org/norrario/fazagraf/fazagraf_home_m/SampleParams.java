/*
 * Plain holder for one beat's sample positions, kind, similarity and bias, with setters and
 * getters that do no checks.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

/**
 * Holds one beat's parameters; reset marks every field unset with -1, except kind and similarity,
 * which become 0.
 */
class SampleParams {

      private int left;
      private byte kind;
      private int right;
      private float similarity;
      private int windowStart;
      private int peak;
      private int windowEnd;
      private float bias;
      
      /**
       * The constructor starts from the reset state, so each position reads -1 until it is set.
       */
      public SampleParams() {reset();}
      
      /**
       * When one object is reused for several beats, reset must run between them, since each
       * setter changes only its own field and leaves the others from before.
       */
      public void reset(){
    	  this.left=-1;
    	  this.kind=0;
    	  this.right=-1;
    	  this.similarity=0.0f;
    	  this.windowStart=-1;
    	  this.peak=-1;
    	  this.windowEnd=-1;
    	  this.bias=-1.0f;
      }
      
      public void setKind(byte newKind) {this.kind=newKind;}
      public void setSimilarity(float newSimilarity) {this.similarity=newSimilarity;}
      public void setLeft(int newLeft) {this.left=newLeft;}
      public void setBias(float newBias) {this.bias=newBias;}
      public int getLeft() {return left;}
      public void setPeak(int newPeak) {this.peak=newPeak;}
      public void setRight(int newRight) {this.right=newRight;}
      public int getPeak() {return peak;}
      public int getRight() {return right;}
      public void setWindowStart(int newWindowStart) {this.windowStart=newWindowStart;}
      public byte getKind() {return this.kind;}
      public void setWindowEnd(int newWindowEnd) {this.windowEnd=newWindowEnd;}
      public float getSimilarity() {return this.similarity;}
      public int getWindowStart() {return this.windowStart;}
      public int getWindowEnd() {return this.windowEnd;}
      public float getBias() {return this.bias;}
}
