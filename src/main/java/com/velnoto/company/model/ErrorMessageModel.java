/*
 * Pairs an error text with an int type code; an unset type reads as 0 and an unset text as null.
 */
package com.velnoto.company.model;

/**
 * 错误消息实体类
 * 
 */
public class ErrorMessageModel
{
	private String ErrorInfo;
	private int ErrorType;
	
	public String getErrorInfo() {
		return ErrorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		ErrorInfo = errorInfo;
	}
	public int getErrorType() {
		return ErrorType;
	}
	public void setErrorType(int errorType) {
		ErrorType = errorType;
	}
}
