/*
 * Collects the output of one template run: expression results, and literal text chunks picked by
 * index from the list the transformer built, are appended to a buffer in call order, and
 * out-of-range indices are ignored.
 */
package com.sysazo.config.utils.gsp;

import java.util.List;

public class GspTempateContext {

	private StringBuffer buffer;
	private List<String> chunks;
	

	public GspTempateContext(List<String> chunks) {
		this.chunks = chunks;
		this.buffer = new StringBuffer();
	}
	
	public GspTempateContext(List<String> chunks,StringBuffer buffer) {
		this.buffer=buffer;
		this.chunks=chunks;
	}


	public void outResult(Object res){
		buffer.append(res);
	}
	
	public void outChunk(int index){
		if (index>=0 && index<chunks.size()){
			buffer.append(chunks.get(index));
		}
	}
	
	public String getResult(){
		return buffer.toString();
	}
	
}
