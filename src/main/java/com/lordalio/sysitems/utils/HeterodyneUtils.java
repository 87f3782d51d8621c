/*
 * Turns a 16-bit RIFF/WAV byte array recorded at 64000, 128000 or 256000 samples per second into a
 * WAV at 32000 samples per second. Each sample is multiplied by a sine mixer and passed through a
 * four-section IIR filter, and only every Nth filtered value is kept. getHeterodyneWave drives
 * this path: readHeader parses chunks up to the data chunk, a coefficient loader picks the filter
 * for the header rate and clears its registers, readData reads the samples, and createWaveFile
 * writes the result. Header fields, the sample buffer and the filter registers all live in the
 * instance, so each run depends on the coefficients being reloaded before filtering starts.
 */
package com.lordalio.sysitems.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public final class HeterodyneUtils {
   private static Logger         logger          = Logger.getLogger(HeterodyneUtils.class);
   /**
    * Chunk IDs are read with DataInputStream.readInt and written with DataOutputStream.writeInt,
    * which are both big-endian. All lengths and format fields go through the little-endian helpers
    * below.
    */
   private final int             FMT_CHUNK_ID    = 0x666D7420;
   private final int             DATA_CHUNK_ID   = 0x64617461;
   private final int             RIFF_CHUNK_ID   = 0x52494646;
   private final int             RIFF_TYPE_ID    = 0x57415645;
   /**
    * Sets the length of every register and coefficient array, and IIRFilterBiquadForm1 indexes
    * sections 0 to 3, so it must stay at least 4.
    */
   private int REG_SIZE = 4;
   /**
    * Mixer frequency in cycles per second, as used by get_MixerSignal; set once in the
    * constructor.
    */
   private int mixerFrequency ;

   /**
    * Only compared with 32000 in getHeterodyneWave; the filter choice and the divider use the rate
    * read from the file header.
    */
   private int                   waveSampleRate;
   // notes:
   // 0x52494646 is "RIFF" in ASCII - big-endian format
   // 0x57415645 is "WAVE" in ASCII - big-endian format
   double RegX1[];
   /**
    * Delay lines of the biquad cascade, one slot per section: RegX1/RegX2 hold the last two inputs
    * and RegY1/RegY2 the last two outputs. They carry state from one sample to the next.
    */
   double RegX2[];
   double RegY1[];
   double RegY2[];
   double Reg0[];
   double Reg1[];
   double Reg2[];
   /**
    * Coefficients per section, filled by a load_coeff method: b0..b2 weight the current and two
    * previous inputs, a1 and a2 weight the two previous outputs, and a0 scales the forward sum.
    */
   double a2[];       
   double a1[];       
   double a0[];       
   double b2[];       
   double b1[];       
   double b0[];       

   /**
    * Set to 4 by every loader and read only by print_iir_coeff; the filter itself always runs
    * exactly four sections.
    */
   int 			numSections ;
   
   /**
    * Format fields filled by readHeader; compressionCode, numberChannels, blockAlign and
    * bitsPerSample are copied unchanged into the output header.
    */
   short compressionCode = 0;
   short numberChannels = 0;
   short blockAlign = 0;
   short bitsPerSample = 0;
   long sampleRate = 0;
   long bytesPerSecond = 0;
   long numberFrames = 0;
   /**
    * Count of 16-bit values in the data chunk, taken first from its declared length and then
    * capped by readData to the bytes actually left.
    */
   long numberSamples = 0;
   long timeLength;
   /**
    * Holds the input samples, and after the mixing loop also holds the decimated output in its
    * first positions.
    */
   private short          playbackSample[];
  
   /**
    * Only allocates the arrays; coefficients stay zero until getHeterodyneWave loads the set
    * matching the header rate.
    */
   public HeterodyneUtils( int mixer_freq, int sample_rate ) {
	   mixerFrequency = mixer_freq;
	   waveSampleRate = sample_rate;
	   RegX1 = new double[REG_SIZE];
	   RegX2 = new double[REG_SIZE];
	   RegY1 = new double[REG_SIZE];
	   RegY2 = new double[REG_SIZE];
	   Reg0 = new double[REG_SIZE];
	   Reg1 = new double[REG_SIZE];
	   Reg2 = new double[REG_SIZE];
	   a0 =  new double[REG_SIZE];
	   a1 =  new double[REG_SIZE];
	   a2 =  new double[REG_SIZE];
	   b0 =  new double[REG_SIZE];
	   b1 =  new double[REG_SIZE];
	   b2 =  new double[REG_SIZE];
   }

   // -------------------------------------------------------
   /**
    * 
    * Method description
    * Reads the 16bit Wav data and heterodynes it
    * 
    * @param info
    * @return 32000Hz 16bit WAV
    */	   
   public byte[] getHeterodyneWave( byte[] info ) {
	  // return if samplRate is not o.k.
	  if ( waveSampleRate < 32000 ) {
		  return null;
	  }
      // Any exception thrown after this point ends in the catch below and yields null.
      try {
         InputStream dins;
         dins = new ByteArrayInputStream(info);
         DataInputStream din = new DataInputStream(dins);
         // readHeader leaves din at the first sample byte of the data chunk, so readData must
         // follow on the same stream with no reads in between.
         if ( !readHeader( din ) ) {
        	return null;
         }
          
         printHeader();

         // Initialise the IIR filter coefficients, depending on the sample rate
         switch ((int)sampleRate) {
         case 64000:
          	load_coeff_iir_600Hz_to_2k6_64000sps(); 
          	break;
         case 128000:
         	System.out.println("	load_coeff_iir_600Hz_to_2k6_128000sps");
        	load_coeff_iir_600Hz_to_2k6_128000sps(); 
        	break;
         case 256000:
         	load_coeff_iir_600Hz_to_2k6_256000sps(); 
        	break;
         default:
         	return null;	           
         }
         
         if ( !readData( din ) ) {
        	 logger.error("Failed to read wave data");
        	 return null;
         }
         // One output sample is kept per sampleDivider inputs, so the output rate is 32000: for
         // example 128000 / 32000 = 4 and 256000 / 32000 = 8.
         int sampleDivider = (int)sampleRate / 32000;
         
         // The mixer table covers exactly one second. For an integer mixer frequency the sine
         // completes a whole number of cycles per second, so wrapping j back to 0 keeps the phase
         // continuous.
         int NofsampleMixer = (int)sampleRate;         
         double[] sineMixer = new double[NofsampleMixer];

         get_MixerSignal( NofsampleMixer, sampleRate, mixerFrequency, sineMixer);
         
         int nrofsampleAt32000 = 0;
         
         System.out.println("	sampleDivider: " + sampleDivider);
         
         // Writing back into playbackSample works because the write index, i / sampleDivider,
         // never exceeds i, so no input is overwritten before it is read. For example, at i = 8
         // with a divider of 4 the value goes to index 2.
         for ( int i = 0, j = 0; i < numberSamples; i++, j++ ) {
        	 if (j >= NofsampleMixer ) {
        		 j = 0;
        	 }
        	 double waveform = sineMixer[j] * playbackSample[i];
        	 // Every sample is filtered, not only the kept ones, so the filter registers see the
        	 // full-rate stream before decimation.
        	 double waveformFiltered = IIRFilterBiquadForm1( waveform, i);
             // write 32k data in playbackSample
        	 if ( i % sampleDivider == 0 ) {
        		 // The narrowing cast drops the fraction, and values outside -32768..32767 wrap
        		 // around.
        		 playbackSample[nrofsampleAt32000] = (short)waveformFiltered;
        		 nrofsampleAt32000++;
        	 }
        	 
         }
         
         // The whole buffer is passed in, but only its first nrofsampleAt32000 entries are
         // written.
         byte[] ret = createWaveFile( nrofsampleAt32000, 32000, playbackSample );
         if ( ret == null ) {
        	 logger.error("Failed to create 32k wave file");
        	 return null;
         }
         logger.info("Convert wave to 32k: nr of samples: " + nrofsampleAt32000 );
         return ret;
      } catch (Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
      return null;
   }
   
   
   // -------------------------------------------------------
   /**
    * 
    * Method description
    * Reads the File Header 
    * 
    * @param din
    * @return true if success
    */
   private boolean readHeader(DataInputStream din) {
	   // Becomes true only when a data chunk is reached after a fmt chunk. Any exception lands in
	   // the empty catch, so the method returns whatever this flag held at that point.
	   boolean foundData = false;   
      try {
		  if (din.readInt() != RIFF_CHUNK_ID) {
		        throw new Exception("Invalid WAV chunk header.");
		  }
		  // The RIFF length is read only to step past it; it is not checked against the input
		  // size.
		  readUnsignedIntLE(din); // total wave length
		  // Read in the "WAVE" type id
		  if (din.readInt() != RIFF_TYPE_ID) {
		        throw new Exception("Invalid WAV chunk header.");
		  }
          
         int chunkId;
         long chunkLength = 0;
         boolean foundFmt = false; // kollar om den hittar format informationen annars kommer det att bli fel.

         // Each chunk has a 4-byte ID and a 4-byte little-endian length. The loop stops at the
         // data chunk without reading its body.
         while ((!foundData) && (din.available() > 0)) {
            chunkId = din.readInt();
            chunkLength = readUnsignedIntLE(din);            
            switch (chunkId) {
               case 1717658484: { // <fact> chunk
                  din.skip(chunkLength);
                  break;
               }
               case FMT_CHUNK_ID: { // <fmt > chunk
                  foundFmt = true;
                  compressionCode = readUnsignedShortLE(din);
                  numberChannels = readUnsignedShortLE(din);
                  sampleRate = readUnsignedIntLE(din);
                  bytesPerSecond = readUnsignedIntLE(din);
                  blockAlign = readUnsignedShortLE(din);
                  bitsPerSample = readUnsignedShortLE(din);
                  // Skips any fmt bytes beyond the 16 read above, for example 2 bytes for an
                  // 18-byte fmt chunk.
                  din.skip(chunkLength - 16);
                  break;
               }
               case DATA_CHUNK_ID:// <data> chunk description and start ...
              // Wave Data läser senare
                  if (foundFmt) {
                     foundData = true;                    
                     numberFrames = ((bitsPerSample + 7) / 8) * numberChannels;
                     // For 16-bit data (bitsPerSample + 7) / 8 = 2, so a 256000-byte chunk gives
                     // 128000 samples, counted across all channels together.
                     numberSamples = chunkLength / ((bitsPerSample + 7) / 8);
                     if (bytesPerSecond > 0) {
                        // Whole seconds only, by integer division: 256000 bytes at 128000 bytes
                        // per second gives 2, and anything under one second gives 0.
                        timeLength = chunkLength / bytesPerSecond;
                     } else {
                        timeLength = 0; // unknown: bytes/sec = 0
                     }
                  } else {
                     // Caught within readHeader, so a data chunk without a preceding fmt chunk
                     // makes the method return false.
                     throw new Exception("This implementation requires WAV fmt chunks precede data chunks.");
                  }
                  break;
               default: {
                  // skip all unneeded sections of data
                  din.skip(chunkLength);
               }
            }
         }
      } catch (Exception e) {
      }
      return foundData;
   }

   // -------------------------------------------------------
   /**
    * 
    * Method description
    * IIR filter coefficients for 128ksps 
    */
   private void load_coeff_iir_600Hz_to_2k6_128000sps() {
   	// Four cascaded sections, each with a0 = 1.0, so the output of each section is CenterTap minus
   	// the two feedback terms.
   	a0[0]=1.0 ;
   	a1[0]=-1.9444846871741885 ;
   	a2[0]=0.9460655208340081 ;
   	b0[0]=0.2831887752234118 ;
   	b1[0]=-0.5663471911718849 ;
   	b2[0]=0.2831887752234118 ;

   	a0[1]=1.0 ;
   	a1[1]=-1.8671872909242389 ;
   	a2[1]=0.8758881500688012 ;
   	b0[1]=0.2621823615683843 ;
   	b1[1]=-0.48866507626639355 ;
   	b2[1]=0.2621823615683843 ;

   	a0[2]=1.0 ;
   	a1[2]=-1.984743091096238 ;
   	a2[2]=0.9856904830167151 ;
   	b0[2]=0.12344932152027242 ;
   	b1[2]=-0.24689626544115134 ;
   	b2[2]=0.12344932152027242 ;

   	a0[3]=1.0 ;
   	a1[3]=-1.927853736281637 ;
   	a2[3]=0.9431767275821373 ;
   	b0[3]=0.11812483644701191 ;
   	b1[3]=-0.15876290310741176 ;
   	b2[3]=0.11812483644701194 ;
   		  
   	numSections = 4;
   	
		// Initialise registers to zero
		for (int j = 0; j < REG_SIZE; j++) {
			// Clearing the delay lines starts each conversion from silence instead of the previous
			// run's filter state.
			RegX1[j] = 0;
			RegX2[j] = 0;
			RegY1[j] = 0;
			RegY2[j] = 0;
		}
   }

   // -------------------------------------------------------
   /**
    * 
    * Method description
    * IIR filter coefficients for 256ksps
    */	   
   private void load_coeff_iir_600Hz_to_2k6_256000sps() {
   	// Same layout as the 128000 set, with the coefficients used when the header rate is 256000.
   	a0[0]=1.0 ;
   	a1[0]=-1.9733678551146596 ;
   	a2[0]=0.9737525486513066 ;
   	b0[0]=0.2804805553064185 ;
   	b1[0]=-0.5609537801069963 ;
   	b2[0]=0.2804805553064186 ;

   	a0[1]=1.0 ;
   	a1[1]=-1.93854866543411 ;
   	a2[1]=0.9405563712295678 ;
   	b0[1]=0.2709186986620425 ;
   	b1[1]=-0.5335352961585592 ;
   	b2[1]=0.27091869866204243 ;

   	a0[2]=1.0 ;
   	a1[2]=-1.992867569684064 ;
   	a2[2]=0.9930952291399773 ;
   	b0[2]=0.11518002169282851 ;
   	b1[2]=-0.2303595012100125 ;
   	b2[2]=0.11518002169282851 ;

   	a0[3]=1.0 ;
   	a1[3]=-1.9696600060191825 ;
   	a2[3]=0.9731422210775679 ;
   	b0[3]=0.11286585500062143 ;
   	b1[3]=-0.2071752861151084 ;
   	b2[3]=0.11286585500062143 ;

   	numSections = 4;

		// Initialise registers to zero
		for (int j = 0; j < REG_SIZE; j++) {
			RegX1[j] = 0;
			RegX2[j] = 0;
			RegY1[j] = 0;
			RegY2[j] = 0;
		}
		
   }
   
   
   // -------------------------------------------------------
   /**
    * 
    * Method description
    * IIR filter coefficients for 64ksps 
    */	   
   private void load_coeff_iir_600Hz_to_2k6_64000sps() {
    		
    	// Same layout as the 128000 set, with the coefficients used when the header rate is 64000.
    	a0[0]=1.0 ; 
    	a1[0]=-1.8892506818222012 ; 
    	a2[0]=0.8956895782117891 ; 
    	b0[0]=0.2923147635281811 ; 
    	b1[0]=-0.5844953015807766 ; 
    	b2[0]=0.2923147635281811 ;      
    	a0[1]=1.0 ; 
    	a1[1]=-1.748007347716167 ; 
    	a2[1]=0.7790185194510285 ; 
    	b0[1]=0.25423832077183806 ; 
    	b1[1]=-0.3912566557822288 ; 
    	b2[1]=0.25423832077183806 ;      
    	a0[2]=1.0 ; 
    	a1[2]=-1.967763169867561 ; 
    	a2[2]=0.9716889053873524 ; 
    	b0[2]=0.14768612596132166 ; 
    	b1[2]=-0.2953600247171404 ; 
    	b2[2]=0.14768612596132166 ;      
    	a0[3]=1.0 ; 
    	a1[3]=-1.8397409900756538 ; 
    	a2[3]=0.8958111147029305 ; 
    	b0[3]=0.13615352855225774 ; 
    	b1[3]=-0.04384275330278747 ; 
    	b2[3]=0.13615352855225774 ;      
    	numSections = 4;
    	
		// Initialise registers to zero
		for (int j = 0; j < REG_SIZE; j++) {
			RegX1[j] = 0;
			RegX2[j] = 0;
			RegY1[j] = 0;
			RegY2[j] = 0;
		}
   }

   // -------------------------------------------------------
   /**
    * 
    * Method description
    *  Print IIR filter coefficients
    */
   void print_iir_coeff() {
	   // Prints nothing until a loader has set numSections.
	   for ( int section=0; section<numSections; section++ ) {
		   System.out.println("Section: "+ section +" a0: "+ a0[section] +" a1: "+ a1[section] +" a2: "+ a2[section] +" b0: "+ b0[section] +" b1: "+ b1[section] +" b2: "+ b2[section]);
	   }
   }
   
   // -------------------------------------------------------
   /**
    * 
    * Method description
    * Print Registers
    */
   void print_reg() {
	for ( int i=0; i<REG_SIZE; i++ ) {
		System.out.println("Reg#: "+(i+1)+" RegX1: "+ RegX1[i] +" RegX2: "+ RegX2[i] +" RegY1: "+ RegY1[i] +" RegY2: "+ RegY2[i]);
	}
   }
   
   // -------------------------------------------------------
   /**
    * 
    * Method description
    *  Compute a sin waveform
    */
   void get_MixerSignal( long nrofsamplemix, long samplerate, long Mixer_freq, double[] MixerData) {
	   try {
		   // Fills nrofsamplemix values of 2·sin(2π·f·i/samplerate). For example, at 128000
		   // samples per second and f = 1000, i = 32 gives t = 0.00025 s, a quarter cycle, so the
		   // value is 2.0.
		   for (int i = 0; i < nrofsamplemix; i++) {
			   double t = (double) i / samplerate;
			   MixerData[i] = 2.0 * Math.sin( Mixer_freq * t * 2.0 * Math.PI );
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
		   throw e;
	   }
   }
   
   // ------------------------------------------------------- 
   //Methods of saving and writing in little endian:
   private long readUnsignedIntLE(DataInputStream is) throws IOException {
      byte[] buf = new byte[4];
      is.readFully(buf);
      // Assembles four bytes low byte first, so the bytes 10 00 00 00 give 16.
      return ((buf[0] & 0xFF) | (((buf[1] & 0xFF) << 8) | (((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 24))));
   }

   // -------------------------------------------------------
   private short readUnsignedShortLE(DataInputStream is) throws IOException {
      byte[] buf = new byte[2];
      is.readFully(buf);
      // Two bytes, low byte first, returned as a signed short; readData uses the same form for the
      // 16-bit PCM samples.
      return (short) ((buf[0] & 0xFF) | ((buf[1] & 0xFF) << 8));
   }
   
   // -------------------------------------------------------
   private void writeUnsignedIntLE(DataOutputStream os, int value) throws IOException {
      byte[] buf = new byte[4];
      buf[0] = (byte) (value & 0xFF);
      buf[1] = (byte) ((value >> 8) & 0xFF);
      buf[2] = (byte) ((value >> 16) & 0xFF);
      buf[3] = (byte) ((value >> 24) & 0xFF);
      // Writes low byte first, mirroring readUnsignedIntLE: 16 becomes 10 00 00 00.
      os.write(buf);
   }
   
   // -------------------------------------------------------
   private void writeUnsignedShortLE(DataOutputStream os, short value) throws IOException {
      byte[] buf = new byte[2];
      buf[0] = (byte) (value & 0xFF);
      buf[1] = (byte) ((value >> 8) & 0xFF);
      os.write(buf);
   }
   
   // ------------------------------------------------------- 
   void printHeader() {
      System.out.println("	Duration     : " + timeLength + " sec.");
      System.out.println("	SampleRate   : " + sampleRate);
      System.out.println("	numberSamples: " + numberSamples);
  }
   
   // ------------------------------------------------------- 
   private boolean readData(DataInputStream din) {
      int i = 0;
      try {
         if (numberSamples < 0) {
            return false;
         }
         // the data chunk cannot hold more samples than the bytes left in the input
         numberSamples = Math.min(numberSamples, din.available() / 2);
         playbackSample = new short[(int) numberSamples]; // 16bit
         // Stops at the capped count, so a data chunk shorter than its declared length yields
         // fewer samples instead of an end-of-stream exception.
         while ((i < numberSamples) && (din.available() > 0)) {
            playbackSample[i] = readUnsignedShortLE(din);
            i++;
         }
         return true;
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
      return false;
   }

   // ------------------------- IIR_SOS_Filter_Biquad_Form_1 with coeff --------------------------------
   double IIRFilterBiquadForm1( double Input, int i ) {
   	
     double CenterTap,Zo;

  	 
     // Section 0 takes the mixed input, and each later section takes the newest output of the one
     // before it, read from RegY1 just after it was updated. The four blocks therefore run in
     // series and must keep this order.
     CenterTap = b0[0]*Input+ b1[0]*RegX1[0] + b2[0]*RegX2[0];
     // The feedback terms are subtracted, so a1 and a2 act with inverted sign, while a0 multiplies
     // the whole forward sum.
     Zo=a0[0]*CenterTap - a1[0]*RegY1[0] - a2[0]*RegY2[0];
     // The older value is shifted before the new one is stored; swapping these two assignments
     // would lose the older sample.
     RegX2[0]=RegX1[0];
     RegX1[0]=Input;
     RegY2[0]=RegY1[0];
     RegY1[0]=Zo;
     
     CenterTap=b0[1]*RegY1[0] + b1[1]*RegX1[1] + b2[1]*RegX2[1];
     Zo=a0[1]*CenterTap - a1[1]*RegY1[1] - a2[1]*RegY2[1];
     RegX2[1]=RegX1[1];
     RegX1[1]=RegY1[0];
     RegY2[1]=RegY1[1];
     RegY1[1]=Zo;
     
     CenterTap=b0[2]*RegY1[1] + b1[2]*RegX1[2] + b2[2]*RegX2[2];
     Zo=a0[2]*CenterTap - a1[2]*RegY1[2] - a2[2]*RegY2[2];
     RegX2[2]=RegX1[2];
     RegX1[2]=RegY1[1];
     RegY2[2]=RegY1[2];
     RegY1[2]=Zo;
      
     CenterTap=b0[3]*RegY1[2] + b1[3]*RegX1[3] + b2[3]*RegX2[3];
     Zo=a0[3]*CenterTap - a1[3]*RegY1[3] - a2[3]*RegY2[3];
     RegX2[3]=RegX1[3];
     RegX1[3]=RegY1[2];
     RegY2[3]=RegY1[3];
     RegY1[3]=Zo;
      
     return Zo;
   
   }

   // -------------------------------------------------------

   private byte[] createWaveFile(long nrofSamples, long sample_rate, short[] data) {
      try {
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         DataOutputStream dou = new DataOutputStream(os);
         // The RIFF size is the file length minus the 8-byte RIFF header: 44 header bytes plus 2
         // per sample. For example, 32000 samples give 44 + 64000 - 8 = 64036.
         long ChunkSize = 44 + (nrofSamples * 2) - 8;

         // Write the 12-byte RIFF/WAV header
         dou.writeInt(RIFF_CHUNK_ID);
         writeUnsignedIntLE(dou, (int) ChunkSize);
         dou.writeInt(RIFF_TYPE_ID);

         // Write the 8-byte <fmt > chunk header
         dou.writeInt(FMT_CHUNK_ID);
         writeUnsignedIntLE(dou, 16); // Bytes in this chunk (16)
         writeUnsignedShortLE(dou, compressionCode);
         writeUnsignedShortLE(dou, numberChannels);
         writeUnsignedIntLE(dou, (int) sample_rate);
         // The byte rate assumes 2 bytes per frame: 2 × 32000 = 64000.
         writeUnsignedIntLE(dou, (int) (2 * sample_rate));
         writeUnsignedShortLE(dou, blockAlign);
         writeUnsignedShortLE(dou, bitsPerSample);

         // Write the 8-byte <data> chunk header
         dou.writeInt(DATA_CHUNK_ID);
         // Data length in bytes, two per 16-bit sample.
         ChunkSize = (nrofSamples) * 2;
         writeUnsignedIntLE(dou, (int) ChunkSize);

		for (int i = 0; i < nrofSamples; i++) {
			
			// Write data as 16 bits / sample
			writeUnsignedShortLE(dou, data[i]); 
       } 
		dou.flush();
		return os.toByteArray();
      } catch (Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
      return null;
   }
   
}
