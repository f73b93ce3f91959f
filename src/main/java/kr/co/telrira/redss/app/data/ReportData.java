package kr.co.telrira.redss.app.data;

/**
 * A report sent to reports.do: the post (main_idx), the comment (cmt_idx) or the reply (sub_idx),
 * and the reason text.
 */
public class ReportData
{
	String main_idx;
	String cmt_idx;
	String sub_idx;
	String reason;
	
	public String getMain_idx()
	{
		return main_idx;
	}
	
	public void setMain_idx(String main_idx)
	{
		this.main_idx = main_idx;
	}
	
	public String getCmt_idx()
	{
		return cmt_idx;
	}
	
	public void setCmt_idx(String cmt_idx)
	{
		this.cmt_idx = cmt_idx;
	}
	
	public String getSub_idx()
	{
		return sub_idx;
	}
	
	public void setSub_idx(String sub_idx)
	{
		this.sub_idx = sub_idx;
	}
	
	public String getReason()
	{
		return reason;
	}
	
	public void setReason(String reason)
	{
		this.reason = reason;
	}
}
