/*
 * Shared static helpers for the game's 2D and 3D screens. They cover bitmap-font text, clipping,
 * resource and record-store input/output, array splicing and a few numeric helpers. Text is held
 * per language as glyph-index byte arrays (mTexts), sliced by unsigned 16-bit offsets
 * (mTextIndexes). These are turned into strings through a character map file, wrapped into
 * line-start tables by parseText, and drawn glyph by glyph through renderSymbol inside a rectangle
 * clip. loadFonts and loadTexts must run before any text call, because every text method reads the
 * font arrays, mapFile and the language tables they fill.
 */
package boot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;

public class DevKit {
	
	/** Loads an m3g file and returns the first World found in it. */
	public static World loadWorld(String name){
		try {
			// If the loaded array holds no World, the index runs past its end and the resulting
			// exception is caught below, so the method returns null.
			Object3D[] objects = Loader.load(name);

			// Search the Object3D list for the World
			int i = 0;
			while (!(objects[i] instanceof World)) i++;
			return (World) objects[i];
		} catch (Exception ex) {
			  ex.printStackTrace();
			  return null;
		}
	}
	/**
	 * Selects the row of mTextIndexes/mTexts used by textIndex, textByIndex and getChar; loadTexts
	 * sets it to 1 and loadGame overwrites it from the saved record.
	 */
	public static int curLang = 0;
	/**
	 * Stays -1 unless loadTexts stores a future System.currentTimeMillis() value in it.
	 */
	public static long toClose=-1;
	
	/////////////////////////////////////////Random 
	
    // private Random object to use for pseudorandom number generation
	private static final Random random = new Random(System.currentTimeMillis());
	public static int rnd(int max) {
		// Masking the sign bit makes the value non-negative, so for max >= 0 the result lies in
		// 0..max inclusive; rnd(300000) can return 300000.
		return (random.nextInt() & 0x7FFFFFFF) % (max+1); 
	}
	
    public static final int CENTER  = 3;
    public static final int RC_L = 0;
    public static final int RC_T = 1;
    public static final int RC_R = 2;
    public static final int RC_B = 3;
	  /**
	   * Maps a lateral position to lane 0, 1 or 2 using three boundaries derived from the current
	   * set's two shifts, and returns CENTER (3) when x is at or past the last boundary. With p1=1
	   * and p2=3 the boundaries are -2, 0 and 2, so x=-3 gives 0, x=-1 gives 1, x=1 gives 2 and
	   * x=5 gives 3.
	   */
	  public static int getCarLine(float x)
	  {
		  final float p1 = OpponentCar.carShift[CarCanvas.curSet*2];
		  final float p2 = OpponentCar.carShift[CarCanvas.curSet*2+1];
		  final float[] roadGr 	={	-p2+(p2-p1)/2,
				  					0,
				  					p2-(p2-p1)/2};
		  for (int i = 0; i < roadGr.length; i++)
			if (x < roadGr[i])
			  return i;
		  
		  return CENTER;
	  }

	  /**
	   * Indexed by a 2-bit anchor code: 0 shifts the size by 31 (0 for any non-negative size), 1
	   * halves it, and 2 keeps it whole. This gives left/top, centre and right/bottom offsets in
	   * __anchorOffset.
	   */
	  public static final int[] __anchorShift = new int[]{ 31, 1, 0 };

	  /**
	   * Rectangles here are int[4] as {left, top, right, bottom} with exclusive right and bottom
	   * edges; a null rectangle counts as not intersecting.
	   */
	  public static final boolean emptyIntersection( int[] rc1, int[] rc2 ) {
		if ((rc1 == null) || (rc2 == null))
			return true;

		return (rc1[0] >= rc2[2]) || (rc1[1] >= rc2[3]) || 
		(rc1[2] <= rc2[0]) || (rc1[3] <= rc2[1]);
	  }
	  
	  /**
	   * No check is made that the result is non-empty; when the inputs do not overlap, right can
	   * be less than left.
	   */
	  public static final int[] getRectInters(int[] rect_1, int[] rect_2)
	  {
		  return new int[]{ max(rect_1[0],rect_2[0]),
				  			max(rect_1[1],rect_2[1]),
				  			min(rect_1[2],rect_2[2]),
				  			min(rect_1[3],rect_2[3])};
	  }

	  /**
	   * Converts the {left, top, right, bottom} form to the x, y, width, height that Graphics
	   * expects.
	   */
	  public static final void setClip(Graphics g, int[] rect ) {
		g.setClip( rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1] );
	  }
	  
	  /**
	   * Unlike setClip, this intersects with the clip already on g.
	   */
	  public static final void clipRect(Graphics g, int[] rect ) {
			g.clipRect( rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1] );
	  }	 
	  
	  public static final boolean rc_empty_intersection( int[] rc1, int x, int y, int w, int h )
	  {
	    return (rc1[0] >= x + w) || (rc1[1] >= y + h) || (rc1[2] <= x) || (rc1[3] <= y);
	  }
	  
	/**
	 * Sets the clip to the box (x, y, w, h) intersected with rcClip and returns false without
	 * touching g when they do not overlap, so callers skip drawing.
	 */
	public static final boolean setClipEx(Graphics g, int[] rcClip, int x, int y, int w, int h )
	{
	  if (rc_empty_intersection(rcClip, x, y, w, h))
		return false;

	  int _x1 = max( x, rcClip[0] );
	  int _y1 = max( y, rcClip[1] );

	  g.setClip( _x1, _y1,
				 min( x + w, rcClip[2] ) - _x1,
				 min( y + h, rcClip[3] ) - _y1 );
	  return true;
	}

	
	//Fonts///////////////Fonts//////////////////Fonts/////////////Fonts/////////////
	
	public static byte[] _FontX,_FontY,_FontW;
	/**
	 * Per-glyph atlas X, Y and width come from loadFonts, along with the shared glyph height, the
	 * advance used for negative ids (space and newline) and the extra gap added between
	 * neighbouring glyphs.
	 */
	public static byte _FontH,_FontSpace,_FontDx;
	public static Image _FontImg;
	
	 
	/////////////////////////////////////////////////////Texts////////////////////
	private static short[][] mTextIndexes;
	/**
	 * One glyph-index byte array per language; a text is the slice between two consecutive offsets
	 * in that language's index table.
	 */
	public static byte[][] mTexts;

	/**
	 * Holds the character map, one glyph per line: a character's glyph id is the number of the
	 * '\n'-separated line it sits on, used both ways by stringToByte and byteToString.
	 */
	public static String mapFile;
	/**
	 * parseText resets it to 0 on each call.
	 */
	public static int iScrollPos = 0;
	public static short[] mTextPars=null;
	public static byte[] mTextMessage;
	
	/**
	 * Packs two 2-bit anchor codes: the low bits are horizontal (0 left, 1 centre, 2 right) and
	 * bits 2-3 are vertical (0 top, 1 centre, 2 bottom), so AA_CC = 5 and AA_RB = 10.
	 */
	public static final int AA_LT  = 0,
	AA_LC = 1 << 2,
	AA_LB = 2 << 2,
	AA_CT = 1,
	AA_CC = (1 << 2) | 1,
	AA_CB = (2 << 2) | 1,
	AA_RT = 2,
	AA_RC = (1 << 2) | 2,
	AA_RB = (2 << 2) | 2;
	
	/**
	 * Negative glyph ids are never drawn; symbolWidth gives them the _FontSpace advance.
	 */
	public static final byte TCHAR_SPACE      = -1;
	public static final byte TCHAR_NEW_LINE   = -2;
	
//load files	
	public static final DataInputStream getFile(String a_Name) {
		// The name is resolved from the jar root; a missing resource gives a null stream to the
		// DataInputStream, so failure shows up only at the first read.
		return new DataInputStream(CarM.instance.getClass().getResourceAsStream ("/" + a_Name)); 
		}
	
	/**
	 * A single read call fills as many bytes as the stream returns in that call; the rest of the
	 * array stays zero.
	 */
	public static final byte[] readByteArray(DataInputStream a_dis, int a_iSize) throws Exception {
		byte[] result = new byte[a_iSize];                     
		a_dis.read(result);                                      
		return result;
	}
	
	/**
	 * Reads a_iSize big-endian 16-bit values in order.
	 */
	public static final short[] readShortArray(DataInputStream a_dis, int a_iSize) throws Exception {
		short[] result = new short[a_iSize];                    
		for( int i = 0; i < a_iSize; ++i )            
		  result[i] = a_dis.readShort();          
	 return result;
	}

	/**
	 * Returns the x offset to add for a Graphics anchor: minus half the width for HCENTER, minus
	 * the full width for RIGHT, otherwise 0; HCENTER is tested first.
	 */
	public static final int getAnchorX(int a_iW, int a_iAnchor) {
		if ((a_iAnchor & Graphics.HCENTER) == Graphics.HCENTER)
		  return -(a_iW >>> 1);

		if ((a_iAnchor & Graphics.RIGHT) == Graphics.RIGHT)
		  return -a_iW;

		return 0;
	}

	/**
	 * Vertical counterpart of getAnchorX, using VCENTER and BOTTOM.
	 */
	public static final int getAnchorY(int a_iH, int a_iAnchor) {
		if ((a_iAnchor & Graphics.VCENTER) == Graphics.VCENTER)
		  return -(a_iH >>> 1);

		if ((a_iAnchor & Graphics.BOTTOM) == Graphics.BOTTOM)
		  return -a_iH;

		return 0;
	}


	/**
	 * a_iAnchor must be 0, 1 or 2 (one half of an AA_ value); 3 is outside __anchorShift.
	 */
	public static final int __anchorOffset(int a_iAnchor, int a_iSize) {
		return -(a_iSize >>> __anchorShift[a_iAnchor]);
	}

	// Utils /////////////////////////////////////////////////////////////////////
	public static int min(int a_iFirst, int a_iSecond) { 
		return (a_iFirst < a_iSecond ? a_iFirst : a_iSecond); 
	}
	public static int max(int a_iFirst, int a_iSecond) { 
		return (a_iFirst > a_iSecond ? a_iFirst : a_iSecond); 
	}
	public static int abs(int a_iNumber) { 
		return (a_iNumber > 0 ? a_iNumber : -a_iNumber); 
	}
	/**
	 * Treats the value as unsigned 16-bit, so text offsets up to 65535 fit in the short tables.
	 */
	public static final int fromShort(int t) { 
		return t & 0xffff; 
	}
	public static final short fromByte(int t) { 
		return (short)(t & 0xff); 
	}
	
	//////////transforms
	public static int[] resize_mass(int[] mass, int newLenght){
		// A negative length returns the same array unchanged; otherwise a new array keeps the
		// leading elements and pads any growth with zeros.
		if (newLenght<0)
			return mass;
			int[] result = new int[newLenght];                                    
			System.arraycopy(mass,0,result,0,mass.length>newLenght?newLenght:mass.length);                                                            
			return result;
		}

	public static byte[] resize_mass(byte[] mass, int newLenght){
		if (newLenght<0)
			return mass;
			byte[] result = new byte[newLenght];                                    
			System.arraycopy(mass,0,result,0,mass.length>newLenght?newLenght:mass.length);                           
			return result;
		}

	public static short[] resize_mass(short[] mass, int lenght) {
		if (lenght<0)
			return mass;
			short[] result = new short[lenght];          
			System.arraycopy(mass, 0, result, 0, min(mass.length, lenght));                         
			return result;
		}
	
	/**
	 * Replaces cnt*record_lenght elements starting at ind with submass and returns a new array.
	 * For mass {1,2,3,4,5}, submass {9}, ind 1, cnt 2, record_lenght 1: length 4, prefix
	 * {1,2,3,4}, then {1,9,3,4}, then the tail from index 3 gives {1,9,4,5}. With cnt or
	 * record_lenght 0 it inserts without removing.
	 */
	public static int[] rewrite_submass(int[] mass, int[] submass, int ind,
			int cnt, int record_lenght) {
			int submass_lenght=submass.length;
			int[] result = resize_mass(mass, mass.length-record_lenght*cnt+submass_lenght);                      
			System.arraycopy(submass, 0, result, ind, submass_lenght);                                             
			System.arraycopy(mass, ind+cnt*record_lenght, result, ind+submass_lenght, mass.length-(ind+cnt*record_lenght));  
			return result;
		}

	public static byte[] rewrite_submass(byte[] mass, byte[] submass, int ind,
			int cnt, int record_lenght) {
			int submass_lenght=submass.length;
			byte[] result = resize_mass(mass, mass.length-record_lenght*cnt+submass_lenght);                      
			System.arraycopy(submass, 0, result, ind, submass_lenght);                                             
			System.arraycopy(mass, ind+cnt*record_lenght, result, ind+submass_lenght, mass.length-(ind+cnt*record_lenght));  
			return result;
		}
	
	public static short[] rewrite_submass(short[] mass, short[] submass, int ind,
			int cnt, int record_lenght) {
			int submass_lenght=submass.length;
			short[] result = resize_mass(mass, mass.length-record_lenght*cnt+submass_lenght);                      
			System.arraycopy(submass, 0, result, ind, submass_lenght);                                             
			System.arraycopy(mass, ind+cnt*record_lenght, result, ind+submass_lenght, mass.length-(ind+cnt*record_lenght));  
			return result;
		}
	
	/**
	 * Copies lenght elements from ind into a new array.
	 */
	public static short[] submass_of_mass( short[] mass, int ind, int lenght ) {    
		short[] result = new short[lenght];             
		System.arraycopy( mass, ind, result, 0, result.length );          
		return result;
		}
	
	public static byte[] submass_of_mass( byte[] mass, int ind, int lenght ) {    
		byte[] result = new byte[lenght];             
		System.arraycopy( mass, ind, result, 0, result.length );          
		return result;
		}
	
	/**
	 * Negative ids (space, newline) advance by _FontSpace but draw nothing. For a glyph, the
	 * anchor moves its box, the clip is narrowed to that box inside a_rcClip, and the whole font
	 * image is drawn shifted so the glyph's atlas cell lands at (a_iX, a_iY). The atlas
	 * coordinates are read unsigned (0..255).
	 */
	public static final int renderSymbol(Graphics a_g,int a_iSymbolId,int a_iX,int a_iY,int a_iAnchorXY,int[] a_rcClip,int font)  
	{                                                                                               
		  int iSymbolW = symbolWidth( a_iSymbolId );                                                  
		  if( a_iSymbolId >= 0 ) {                                                                  
		    int iSymbolH = _FontH;                                                           
		    a_iX += __anchorOffset( a_iAnchorXY & 0x03, iSymbolW );           
		    a_iY += __anchorOffset( a_iAnchorXY >>>  2, iSymbolH );           
		    if( setClipEx( a_g, a_rcClip, a_iX, a_iY, iSymbolW, iSymbolH ) )  
		      a_g.drawImage( _FontImg, a_iX - ( _FontX[a_iSymbolId] & 0xff ), 
		    		  a_iY - ( _FontY[a_iSymbolId] & 0xff ),              
		    		  Graphics.TOP | Graphics.LEFT );                                    
		  }                                                                                         
		  return iSymbolW;                             
	}
	
	/**
	 * Glyph widths are read from a signed byte array without masking.
	 */
	public static final int symbolWidth(int a_iSymbolId) {                  
		  if( a_iSymbolId < 0 ) 
		    return _FontSpace;                                             
		  return _FontW[a_iSymbolId];                                    
		}
	
	public static final int textWidth(int a_iTextId) {                
		byte[] txt = textByIndex(a_iTextId);                                                 
		return textWidth(txt, 0, txt.length );            
		}  
	
	/**
	 * Sums each glyph's advance plus _FontDx, then removes the trailing gap. For widths 5, 4, 6
	 * with dx 1 this gives 6+5+7-1 = 17; an empty range gives 0.
	 */
	public static final int textWidth(byte[] a_iText, int a_iIndexFrom, int a_iIndexTo)
	{                                                   
		  int result = 0;                                      
		  if( a_iIndexFrom < a_iIndexTo )                      
		  {                                                    
		    final int dx = _FontDx;             
		    for( int i = a_iIndexFrom; i < a_iIndexTo; i++ )   
		      result += dx + symbolWidth( a_iText[i] );        
		    result -= dx;                                      
		  }                                                    

		  return result;                                       
	 }
	
	//////////////text
	public static final int textHeight() {                    
		  return _FontH;                                     
		}   
	
	/**
	 * Offset of text index in the current language; the table has one entry past the last text, so
	 * textLength can take the next entry.
	 */
	public static final int textIndex(int index) {               
		  return fromShort( mTextIndexes[curLang][index] );  
		}

	public static final int textLength(int index) {
		return textIndex(index + 1) - textIndex(index);      
	}  
	
	/**
	 * Draws from the given language's tables, bypassing textByIndex, so no dynamic substitutions
	 * or placeholder expansion happen.
	 */
	public static final void renderText(Graphics a_g, int a_iTextId, int a_iX, int a_iY, int a_iAnchor, int[] a_rcClip,int lang) { 
		if( a_iTextId != -1 )
			renderText(a_g, mTexts[lang], fromShort(mTextIndexes[lang][a_iTextId]), fromShort(mTextIndexes[lang][a_iTextId + 1]), a_iX, a_iY, a_iAnchor, a_rcClip,0);
		}
	
	public static final void renderText(Graphics a_g, int a_iTextId, int a_iX, int a_iY, int a_iAnchor, int[] a_rcClip) { 
		if( a_iTextId != -1 ) 
		{
		byte[] txt = textByIndex(a_iTextId);
		renderText(a_g, txt, 0, txt.length, a_iX, a_iY, a_iAnchor, a_rcClip,0);                       
		}
		}
	
	public static final void renderText(Graphics a_g, byte[] a_Text, int a_iX, int a_iY, int a_iAnchorXY, int[] a_rcClip,int font) {
		renderText(a_g, a_Text, 0, a_Text.length, a_iX, a_iY, a_iAnchorXY, a_rcClip,font);
		}
	
	/**
	 * The horizontal offset needs the full run width, so the text is measured once before drawing.
	 * Glyphs are then drawn top-left anchored at an advancing x, and each is clipped separately
	 * against a_rcClip.
	 */
	public static final void renderText(Graphics a_g, byte[] a_Text, int a_iIndexFrom, int a_iIndexTo, int a_iX, int a_iY, int a_iAnchorXY, int[] a_rcClip,int font) {
		try {                                            
		  if( ( a_iAnchorXY & 0x03 ) != 0 )              
		    a_iX += __anchorOffset( a_iAnchorXY & 0x03,  
		    textWidth( a_Text, a_iIndexFrom, a_iIndexTo ) );     
		  if( a_iAnchorXY >>> 2 != 0 )                 
		    a_iY += __anchorOffset( a_iAnchorXY >>> 2, _FontH );         
		  
		  for( int i = a_iIndexFrom; i < a_iIndexTo; i++ )         
			a_iX += _FontDx + renderSymbol( a_g, a_Text[i], a_iX, a_iY, 0,
		   a_rcClip,font );                                         
			}
		catch(Exception e){
			e.printStackTrace();
		}
		}
	
	//return source text as array of short [start indexs \n from <= R_W <- start index \n to <= R_W]
	public static final short[] parseText(int indString,int width){
		if (indString==-1)
			return null;			
			 byte[] txt = textByIndex(indString);                                                 
			 return parseText(txt, 0, txt.length,width );              
		}
	
	public static final short[] parseText(byte[] text, int width) {
		return parseText(text, 0, text.length, width);
		}
	
	/**
	 * The returned table lists line start offsets followed by indTo, so line j spans entries j to
	 * j+1. A newline byte stays at the end of its line and renders as blank advance. It returns
	 * null for a null text or zero width.
	 */
	public static final short[] parseText(byte[] text, int indFrom, int indTo, int width){
		iScrollPos=0;		
		if (text == null || width == 0) 
			return null;
		
		// A space adds at most one line start, a newline or the end of the text at most two.
		int[] result = new int[2 * (indTo - indFrom) + 2];
		int a_first = indFrom, a_second = indFrom;
		int k = 0;
		int i = indFrom;
		
		for (i = indFrom; i < indTo; i++) {
			if (text[i] == TCHAR_NEW_LINE)
			{
				// When the paragraph ending here is too wide, it splits once at the last space
				// seen, giving two line starts.
				if (textWidth(text, a_first, i) >= width)
				{
					result[k++] = a_first;
					result[k++] = a_second + 1;
				}
				else
				{
					result[k++] = a_first;
				}
				a_first = i+1;
				a_second = i+1;
			}
			else if (text[i] == TCHAR_SPACE) {
				// When the text up to this space reaches the width, the current line is closed and
				// the next starts after the previously seen space; the new space then becomes the
				// candidate break.
				if (textWidth(text, a_first, i) >= width)
				{
					result[k++] = a_first;
					a_first = a_second + 1;
				}
				a_second = i;
			}
		}
		// The final stretch after the loop is handled like a newline-terminated paragraph.
		if (textWidth(text, a_first, i) >= width) {
			result[k++] = a_first;
			result[k++] = a_second + 1;
		}
		else
		{
			result[k++] = a_first;
		}
		
		// paste it back to short mass
		short[] lastRes = new short[k+1]; 
		for(int j = 0; j < k; j++) 
			lastRes[j] =(short) result[j];
		
			// The closing entry lets the last line take its end from lastRes[k], like every other
			// line.
			lastRes[k] = (short)indTo;
		
			
			iScrollPos = 0;
			return lastRes;
			
		}
	
	public static final int renderParseText(Graphics g, byte[] _Text, short[] massTextId, int scroll_poss, int[] rect, int align, int scrollInd,int font)
	{
		return renderParseText(g, _Text, massTextId, scroll_poss, rect, align, scrollInd,font,-1);		
	}
	
	/**
	 * Draws the lines of a parseText table inside rect, applies one step of UP/DOWN scrolling from
	 * the pressed keys, and returns the new first visible line for the caller to store. activeLine
	 * is drawn with the other of fonts 0 and 1.
	 */
	public static final int renderParseText(Graphics g, byte[] _Text, short[] massTextId, int scroll_poss, int[] rect, int align, int scrollInd,int font,int activeLine)
	{
		if (massTextId==null || _Text==null)
			return scroll_poss;
			// Lines that fit fully in the rectangle; e.g. height 60 with 12-pixel glyphs gives 5.
			int cntLine = (rect[3] - rect[1])	/ textHeight();
			// Vertical padding that centres the visible block: 3 lines in a 60-pixel rect with
			// 12-pixel glyphs give (60-36)/2 = 12.
			int start_h = (rect[3] - rect[1] - min(cntLine, massTextId.length - 1) * textHeight()) / 2;
			
			if (CarCanvas.keys[CarCanvas.UP]) {
				if (scroll_poss > 0)
					scroll_poss--;

				if (scroll_poss < 0)
					scroll_poss = 0;
			} else if (CarCanvas.keys[CarCanvas.DOWN]) {
				if (massTextId.length > cntLine) {
					// The table holds one more entry than lines, so scrolling stops once the last
					// line is at the bottom of the window.
					if (scroll_poss < massTextId.length - 1 - cntLine)
						scroll_poss++;

					if (cntLine > massTextId.length) {
						scroll_poss = 0;
						cntLine = massTextId.length - 1 - cntLine;
					}
				}
			}
			if (scroll_poss < 0)
				scroll_poss = 0;

			for (int i = scroll_poss; i < scroll_poss+cntLine; i++) {
				// Stops at the table end when fewer lines remain than fit.
				if (i + 1 < massTextId.length) {
					int _font = (activeLine!=-1 && activeLine==i)?(font+1)%2:font;
					int _x = (rect[2] + rect[0]) / 2;
					int _y = start_h + rect[1]
							+ textHeight() * (i - scroll_poss);
					// Align 0 and 2 draw from the top edge with left or right anchoring; any other
					// value is centred both ways and switched to anchor 1 (horizontal centre).
					if (align == 0) {
						_x = rect[0] + 2;
						_y = rect[1] + textHeight() * (i - scroll_poss);
					} else if (align == 2) {
						_x = rect[2] - 3;
						_y = rect[1] + textHeight() * (i - scroll_poss);
					} else
						align = 1;

						renderText(g, _Text, fromShort(massTextId[i]),fromShort(massTextId[i + 1]), _x, _y, align, rect,_font);
				}
			}			
			return scroll_poss;
	}
	
	public static final byte getChar(short index)
	{
		return mTexts[curLang][textIndex(index)];
	}
	
	//return text, middle char and next text concatenated
	public static final byte[] concatTexts(int text, int textAdd, byte charMiddle)
	{
		// Appends the optional middle glyph and second text to a copy of the first; -1 skips a
		// text and a zero byte skips the middle glyph.
		byte[] result;
		if (text!=-1)
			result = textByIndex(text);	
		else
			result = new byte[0];	
		
		if (charMiddle != 0)
			result = rewrite_submass(result,new byte[]{charMiddle},result.length,0,1);
		
		if (textAdd!=-1)
		{
			byte[] _nameaddon = textByIndex(textAdd);
			result = rewrite_submass(result,_nameaddon,result.length,0,1);
		}
		
		return result;
	}
	
	/**
	 * Appends text2 after text1, with delim between them unless delim is zero.
	 */
	public static final byte[] concatTexts(byte[] text1, byte[] text2, byte delim)
	{
		byte[] _res = text1;
		if (delim!=0)
		{
			_res = resize_mass(_res,_res.length+1);
			_res[_res.length-1] = delim;
		}
		_res = rewrite_submass(_res,text2,_res.length,0,1);
		return _res;
	}
	
	public static final byte[] concatTexts(byte[] text, int indAddon, byte charMiddle)
	{
		if (charMiddle != 0)
			text = rewrite_submass(text,new byte[]{charMiddle},text.length,0,1);
		
		if (indAddon!=-1)
		{
			byte[] _addon = textByIndex(indAddon);
			text = rewrite_submass(text,_addon,text.length,0,1);
		}
		
		return text;
	}
	
	/**
	 * Negative indexes yield a single space. Some Txt ids are replaced by live values from Menu or
	 * ResSender, and the sound entry gets its level appended as raw digit values 0..9, used
	 * directly as glyph ids.
	 */
	public static final byte[] textByIndex(int index)
	{
		byte[] temp = index>=0?submass_of_mass( mTexts[curLang], textIndex(index), textLength(index)):new byte[]{TCHAR_SPACE};	
		switch(index)
		{
		case Txt.T_USER_LOGIN:temp=stringToByte(Menu.name);
				break;
		case Txt.T_USER_PHONE:temp=stringToByte(Menu.phone);
				break;
		case Txt.T_USER_PASS:temp=stringToByte(Menu.pass.equals("")?"":"***");
		break;
		case Txt.T_SERV_ANSW:temp=stringToByte(ResSender.getResponse());
		break;
		case Txt.T_OPTION_SOUND:temp=concatTexts(temp,numToByte(Menu.sndLev),TCHAR_SPACE);
				break;
		case Txt.T_OPTION_VIBRA:temp=concatTexts(temp,Menu.vibra?Txt.T_OPTION_ON:Txt.T_OPTION_OFF,TCHAR_SPACE);
				break;
		case Txt.T_SERV_ERR:temp=stringToByte(Menu.errText);
		break;				
		}
		
		// expand placeholder bytes into version and application properties
		for(int i=0;i<temp.length;i++)			
			{
			byte[] temp2;
			String txt;
			switch(temp[i])
			{
			// The placeholder is turned into a space and the inserted bytes go in front of it,
			// because record_lenght 0 removes nothing. For {a, -3, b} the result is {a, '1', '.',
			// '0', space, b} in glyph ids.
			case -3:temp[i]=TCHAR_SPACE;temp2=stringToByte("1.0");
			temp=rewrite_submass(temp,temp2,i,1,0);
			break;
			case -5:temp[i]=TCHAR_SPACE;txt=CarM.instance.getAppProperty("Code");
			temp2=stringToByte(txt);
			temp=rewrite_submass(temp,temp2,i,1,0);
					break;
			case -6:temp[i]=TCHAR_SPACE;txt=CarM.instance.getAppProperty("Number");
			temp2=stringToByte(txt);
			temp=rewrite_submass(temp,temp2,i,1,0);
					break;
			case -7:temp[i]=TCHAR_SPACE;txt=CarM.instance.getAppProperty("Payment-Text");
			temp2=stringToByte(txt);
			temp=rewrite_submass(temp,temp2,i,1,0);
					break;				
			}
			}
		return temp;
	}
	
	/**
	 * Each character becomes its line number in mapFile, so with map "A\nB\nC" the character B
	 * gives 1. Space and '\r' become TCHAR_SPACE, '\n' becomes TCHAR_NEW_LINE, and characters
	 * missing from the map end as TCHAR_SPACE.
	 */
	public static final byte[] stringToByte(String s){
		byte k=0;
		byte[] res=new byte[s.length()];		
		try{	
		loop:for(int i=0;i<s.length();i++)
		{
			k=0;
			if (s.charAt(i)==' ')
				res[i]=TCHAR_SPACE;
			else if (s.charAt(i)=='\n')
				res[i]=TCHAR_NEW_LINE;
			else if (s.charAt(i)=='\r')
				res[i]=TCHAR_SPACE;
			else{
			for(int j=0;j<mapFile.length();j++){
				if (mapFile.charAt(j)=='\n')
					k++;
				if (mapFile.charAt(j)==s.charAt(i)){
					res[i]=k;
					continue loop;
				}
				else
					res[i]=TCHAR_SPACE;
			}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Walks mapFile counting newlines until the count equals the glyph id, then takes the
	 * character just after that newline (or the first character for id 0). With "A\nB\nC", id 1
	 * gives B. Ids beyond the map add nothing.
	 */
	public static final String byteToString(byte[] s){
		byte k=0;
		String res=new String();		
		try{	
		loop:for(int i=0;i<s.length;i++)
		{
			k=0;
			if (s[i]==TCHAR_SPACE)
				res+=" ";
			else if (s[i]==TCHAR_NEW_LINE)
				res+="\n";
			else{
			for(int j=0;j<mapFile.length();j++){
				if (mapFile.charAt(j)=='\n')
					k++;
				if (k==s[i]){
					res+=mapFile.charAt(k==0?j:j+1);	
					continue loop;
				}				
			}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	private static final void loadMap(String s){
		DataInputStream dis=getFile(s); 
		mapFile="";
		try{
			// Skips a two-byte header, then reads 16-bit code units low byte first.
			dis.skip(2);
			while (dis.available()>0){
				int c1 = dis.read();
			    int c2 = dis.read();

				int code = ((0xff & c2) << 8) | (0xff & c1);
		     	char c = (char)code;
		     	mapFile+=c;
			}
			try{dis.close();}catch(Exception e){e.printStackTrace();}
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns decimal digit values, most significant first, not character codes: 305 gives
	 * {3,0,5}.
	 */
	public static final byte[] numToByte(int num)
	{
		int len=1;
		int tmp=num;
		while ((tmp/=10)>0)
			len++;
		byte[]res=new byte[len];
		tmp=num;
		for (int i=0;i<len;i++)
		{
			res[len-i-1]=(byte)(tmp%10);
			tmp/=10;
		}
		return res;
	}
	
	/**
	 * The .def layout is a glyph count, then X, Y and width arrays of that length, then height,
	 * space width and gap bytes. The matching .map is loaded afterwards, so a failure in the .def
	 * leaves mapFile unchanged.
	 */
	public static final void loadFonts(String name)
	{
		try{
			//getting default font coef		
			DataInputStream dis= getFile(name+".def");
			final int num = dis.readUnsignedByte();
			_FontX = readByteArray(dis,num);
			_FontY = readByteArray(dis,num);
			_FontW = readByteArray(dis,num);
	    	_FontH  = dis.readByte();
	    	_FontSpace  = dis.readByte();
	    	_FontDx  = dis.readByte();
			dis.close();
			loadMap(name+".map");
			
	    	}catch (Exception e){e.printStackTrace();}
	}
	public static final void loadTexts(String name)
	{
		try{
			
			
	    	//getting all text resource transform to byte,short format 		
				//counting available languages
				Menu.langCnt=0;
				boolean exit=true;
				// The probe uses "/t" plus the number. The failing probe decrements and the loop's
				// increment restores it, so with t0 and t1 present langCnt ends at 2.
				while (exit){
					InputStream is =null;
					try{
						is = CarM.instance.getClass().getResourceAsStream ("/t"+Menu.langCnt);
						is.read();
						is.close();
					}catch(Exception e){exit=false;Menu.langCnt--;}
					Menu.langCnt++;
				}
				mTextIndexes = new short[Menu.langCnt][];
				mTexts = new byte[Menu.langCnt][];
				for(int i=0;i<Menu.langCnt;i++){
					DataInputStream dis=getFile(name+ i);
					// Each language file holds an unsigned 16-bit count and that many offsets,
					// then an unsigned 16-bit length and that many glyph bytes.
					mTextIndexes[i] = readShortArray(dis,dis.readUnsignedShort());
					mTexts[i] = readByteArray(dis,dis.readUnsignedShort());
					dis.close();		
				}
				curLang=1;

				// compare the manifest with the shifted copy in "sf"; on mismatch schedule a delayed close
				boolean toC=false;
				try{
					DataInputStream dis=getFile("sf");
					byte[] bt = new byte[dis.available()];
					dis.readFully(bt);dis.close();
					dis=getFile("META-INF/MANIFEST.MF");
					
					int i=0;
					// Each manifest byte is lowered by 13 before comparing with the same position
					// in "sf"; an "sf" shorter than the manifest throws here and sets the flag in
					// the catch.
					while (dis.available()!=0){
						byte b1 = (byte) dis.readByte();											
						b1-=13;
						
						if (b1!=bt[i])
							toC=true;						
						i++;
					}
					dis.close();
					
					if (i!=bt.length)
						toC=true;
				}catch(Exception e){
					toC=true;
				}					
				if (toC)
				{
								// Schedules the close between 10 and 310 seconds from now.
								toClose=System.currentTimeMillis()+DevKit.rnd(300000)+10000;
				}
	    	}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Field order must match saveGame exactly. If the store is missing, recordGet returns null,
	 * the first read throws into the catch, and all fields keep their previous values.
	 */
	public static final void loadGame()
	{
		DataInputStream dis = recordGet(CarCanvas.GAME_STORE);
		try{
		curLang 		   	   = dis.readByte();
		OurCar.openedCar 	   = dis.readByte();	
		CarCanvas.difficulty   = dis.readByte();
		Menu.sndLev  		   = dis.readByte();
		Menu.vibra	   		   = dis.readBoolean();
		OurCar.levelComplete   = dis.readByte();
		OurCar.totalScore 	   = dis.readInt();
		Menu.logined	   	   = dis.readBoolean();
		Menu.registered   	   = dis.readBoolean();
		
		
		byte tmpLen=0;
		byte[] tmpStr;
		
		// Strings are stored as a signed length byte followed by that many bytes.
		tmpLen = dis.readByte();
		tmpStr = new byte[tmpLen];                                                                     
		dis.read(tmpStr);                  
		Menu.name=new String(tmpStr);
		
		tmpLen = dis.readByte();
		tmpStr = new byte[tmpLen];                                                                     
		dis.read(tmpStr);                  
		Menu.phone=new String(tmpStr);
		
		tmpLen = dis.readByte();
		tmpStr = new byte[tmpLen];                                                                     
		dis.read(tmpStr);                  
		Menu.pass=new String(tmpStr);
		dis.close();
		}catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Writes the record in the order loadGame reads it, and stores it as record 1 of GAME_STORE.
	 */
	public static final void saveGame()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try{dos.writeByte(curLang);
        dos.writeByte(OurCar.openedCar);
        dos.writeByte(CarCanvas.difficulty);
        dos.writeByte(Menu.sndLev);
        dos.writeBoolean(Menu.vibra);
        dos.writeByte(OurCar.levelComplete);
        dos.writeInt(OurCar.totalScore);
        dos.writeBoolean(Menu.logined);
        dos.writeBoolean(Menu.registered);
        
        // Each string's bytes are fetched for the length and again for the data; both must come
        // from the same encoding so the length prefix matches.
        dos.writeByte(Menu.name.getBytes().length);
        dos.write(Menu.name.getBytes());
        dos.writeByte(Menu.phone.getBytes().length);
        dos.write(Menu.phone.getBytes());
        dos.writeByte(Menu.pass.getBytes().length);
        dos.write(Menu.pass.getBytes());
        recordSet(baos, CarCanvas.GAME_STORE);
        dos.close();baos.close();}catch(Exception e){e.printStackTrace();}
	}
		
	/**
	 * Returns record 1 as a stream, or null when the store or record cannot be opened.
	 */
	private static final DataInputStream recordGet(String recordName) {
		byte[] data;
        try {RecordStore record = RecordStore.openRecordStore(recordName, false);
          data = record.getRecord(1);
          record.closeRecordStore(); 
          return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {e.printStackTrace();        	
        }
        return null;
	}
	
	/**
	 * True only if the store already exists; opening with create=false makes no store.
	 */
	public static final boolean 
	hasRS(String a_name) {
	  try {
	    RecordStore rs = RecordStore.openRecordStore( a_name, false );
	    rs.closeRecordStore();
	    return true;
	  }
	  catch( Exception e ) {
		  e.printStackTrace();
	  }
	return false;
	}
	
	/**
	 * Overwrites record 1 and falls back to adding a record when that fails, which in a newly
	 * created store receives id 1. It returns false if opening or adding fails.
	 */
	public static boolean recordSet(ByteArrayOutputStream baos, String name) 
	{
        RecordStore record;
        boolean result = false;
        try {
        	record = RecordStore.openRecordStore(name, true);
        	try {                            
        		record.setRecord(1, baos.toByteArray(), 0, baos.size());
        	}                             
             catch(Exception e) {    
            	 record.addRecord(baos.toByteArray(), 0, baos.size());
            	 e.printStackTrace();
             }
          record.closeRecordStore();
          result = true;
	    } catch (Exception e) {e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Draws num right-aligned with its right edge at x, least significant digit first from a digit
	 * strip in Menu.menuImages[0], and returns the total width drawn; negative numbers draw
	 * nothing.
	 */
	public static final int drawNumber(Graphics g, int num, int x, int y) {
		
		if(num<0)
			return 0;
			int w = 0;
			int len = 1;		 
			int tmp = num;
			while ((tmp/=10) > 0) { len++; }			
			tmp = num;
			for (int i = 0; i < len; i++) {
			  int n = tmp % 10;

			  tmp /= 10;
			  // The strip begins with digit 2, so digit d sits in cell (d-2) mod 10: 2 becomes 0,
			  // 0 becomes 8 and 1 becomes 9.
			  n-=2;
			  if (n<0)
				  n+=10;			  
			  // Cell 9 (digit 1) is 7 pixels wide and all others 11, so 10 draws as 11+7 = 18
			  // pixels.
			  int wn = (n == 9) ? 7 : 11;			  
			  // The clip is reset to the full canvas for each digit.
			  g.setClip(0, 0, CarCanvas.W, CarCanvas.H);
			  g.drawRegion(Menu.menuImages[0], n * 11, 0, wn, 12, 0, x - w, y, Graphics.RIGHT|Graphics.TOP);			  
			  w += wn;
			}
			return w;
		}
	
//check file in jar
	public static final boolean fileExist(String fName) {boolean res=true;
		// True only when the resource opens and yields one byte.
		try {DataInputStream is = DevKit.getFile(fName);is.read();is.close();
		} catch (Exception e) {res=false;e.printStackTrace();
		}
	return res;
	}
	
	/**
	 * Exclusive tolerance of 0.001 on each side of zero.
	 */
	public static final boolean isZero(float t){
		return t>-0.001f && t<0.001f;
	}
	public static final strictfp float abs( float f )
	  {
	    return f > 0.0f ? f : -f;
	  }
}
