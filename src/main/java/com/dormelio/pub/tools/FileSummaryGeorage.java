/*
 * A mutable holder for a file's modification time, its length and sampled characters, where
 * sample[i] pairs with the offset idxs[i]. The arrays are stored and returned by reference, and
 * nothing checks that their lengths match.
 */
package com.dormelio.pub.tools;

public class FileSummaryGeorage {
	
	/**
	 * 文件的修改时间
	 */
	private long modtime ;
	/**
	 * 文件长度
	 */
	private long size ;
	
	/**
	 * 文件内容采样的偏移量
	 */
	private int[] idxs ;
	
	/**
	 * 文件内容采样的样本值，对应于 idxs 参数
	 */
	private char[] sample;
	
	public FileSummaryGeorage () {}
	
	/**
	 * The constructor takes size before modtime, which is the reverse of the field order.
	 */
	public FileSummaryGeorage(long size, long modtime, int[] idxs, char[] sample){
		this.modtime = modtime;
		this.size = size;
		this.idxs = idxs;
		this.sample = sample;
	}

	public long getModtime(){
		return this.modtime;
	}
	
	public long getSize(){
		return this.size;
	}
	
	public int[] getIdxs(){
		return this.idxs;
	}
	
	public char[] getSample(){
		return this.sample;
	}
	
	public void setSample(char[] sample){
		this.sample = sample ;
	}
	
	public void setModtime(long modtime){
		this.modtime = modtime;
	}
	
	public void setSize(long size){
		this.size = size;
	}
	
	
	public void setIdxs(int[] idxs){
		this.idxs = idxs;
	}
}
