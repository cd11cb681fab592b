package com.sysazo.config.utils.gsp;

/**
 * Maps generated script lines to template lines. Indices must be 0..9999, or an
 * ArrayIndexOutOfBoundsException is thrown.
 */
public class LineMapping {

	//max 10000 lines
	
	int lines[] = new int[10000];
	int max=0;
	
	/**
	 * Get original line for script line
	 */
	public int getOriginalLine(int scriptLine){
		// Returns 0 for a line that was never set.
		return lines[scriptLine];
	}
	
	
	/**
	 * Get max mapping lines
	 */
	public int getMax(){
		return max;
	}
	
	
	/**
	 * Set original line for script line
	 */
	public void setOriginalLine(int scriptLine, int originalLine){
		// max is one past the highest line set, which bounds the loop in toString.
		if (max<=scriptLine){
			max=scriptLine+1;
		}
		lines[scriptLine]=originalLine;
	}
	
	
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("---------------------");
		buffer.append("\r\n");
		buffer.append("In Script | Original");
		buffer.append("\r\n");
		buffer.append("---------------------");
		buffer.append("\r\n");
		
		for (int i=0;i<max;i++){
			buffer.append("Line ").append(i).append(" > ").append(lines[i]);
			buffer.append("\r\n");
		}
		
		return buffer.toString();
	}
	
	
}
