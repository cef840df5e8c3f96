package com.zalbenix.chooser;

import com.zalbenix.net.PluginRegistry;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FileUtils;

import java.util.Date;
import java.util.Hashtable;

import javax.swing.Icon;

import org.apache.xerces.util.URI;

/**
 * History entry for one file. Entries are equal by category, system ID and public ID, or to a
 * String by system ID alone.
 */
public class HistoryInfo
	implements FileInfo {
	/**
	 * One shared instance, so its setters change it for every user.
	 */
	public final static HistoryInfo emptyHistory=new HistoryInfo();
	
 	public HistoryInfo(){
 		}
	public HistoryInfo(String publicId,String systemId,String method,String category,int mruPosition,long time) {
		this.publicId=publicId;
		this.systemId=systemId;
		this.method=method;
		this.category=category;
		this.mruPosition=mruPosition;
		this.time=time;
		}
	/**
	 * Time defaults to now, mruPosition to -1 and method to null, which makes getMethod infer it
	 * from the system ID.
	 */
	public HistoryInfo(String publicId,String systemId,String method,String category,int mruPosition) {
		this(publicId,systemId,method,category,mruPosition,System.currentTimeMillis());
		}
	public HistoryInfo(String publicId,String systemId,String method,String category) {
		this(publicId,systemId,method,category,-1);
		}
	public HistoryInfo(String publicId,String systemId,String category) {
		this(publicId,systemId,null,category);
 		}
 	public HistoryInfo(String systemId,String category) {
 		this(null,systemId,category);
 		}
 	public boolean isSet(){
 		boolean a=publicId!=null&&publicId.length()>0;
 		boolean b=systemId!=null&&systemId.length()>0;
 		// An entry with neither ID still counts as set when it has, or asks for, a local copy.
 		return a||b||hasLocalCopy()||wantsLocalCopy();
 		}
	/**
	 * A CSS id takes precedence over a CSS source. A source not in the history yields a new
	 * category "3" entry with id -1, and null means no CSS.
	 */
	public HistoryInfo getCss(HistoryManager historyManager){
		if(cssId!=-1)
			return historyManager.findById(cssId);
		if(cssSource!=null){
			HistoryInfo r=historyManager.findBySystemId(cssSource);
			if(r!=null)
				return r;
			return new HistoryInfo(null, cssSource,inferMethod(cssSource), "3");
			}
		return null;
		}
	/**
	 * Sets the CSS associated with this history entry
	 * and adds the CSS entry to the history when it has no id yet
	 * @param historyInfo
	 * @param historyManager
	 */
	public void setCss(HistoryInfo historyInfo, HistoryManager historyManager){
		if(historyInfo!=null){
			// The id is read after addEntry, so any id assigned there is the one recorded. A null
			// CSS clears the link.
			if(historyInfo.getId()==-1)
				historyManager.addEntry(historyInfo);
			this.cssId=historyInfo.getId();
			}
		else
			cssId=-1;
		}
	public int getCssId(){
		return cssId;
		}
	public void setCssId(int cssId){
		this.cssId=cssId;
		}
	public int getId(){
		return id;
		}
	public void setId(int id){
		this.id=id;
		}
	/**
	 * Indicates that the file is to be worked on through its local copy.
	 */
	public void setWorkOnLocalCopy(boolean workOnLocalCopy){
		this.workOnLocalCopy=workOnLocalCopy;
		}
	public boolean wantsLocalCopy(){
		return workOnLocalCopy;
		}
	/**
	 * Indicates that this file has a local copy.
	 */
	public boolean hasLocalCopy(){
		return localId!=null;
		}
	/**
	 * Indicates that this file needs to be edited in source view mode.
	 */
	public void setStartInSourceViewMode(boolean startInSourceView){
		this.startInSourceView=startInSourceView;
		tooltip=null;
		}
	public boolean wantsToStartInSourceViewMode(){
		return startInSourceView;
		}
	public String getFullSystemID(){
		if(systemId==null)return null;
		if(username==null||!UrlUtils.isValidUri(systemId))return systemId;
		URI url=UrlUtils.toUri(systemId);
		if(url.getUserinfo()!=null)return systemId;
		String cred=username;
		if(password!=null)
			cred+=":"+password;
		try{
			url.setUserinfo(cred);
		}catch(URI.MalformedURIException e){
			return systemId;
		}
		return url.toString();
		}
	public String getSystemID(){return systemId;}
	public void setSystemID(String systemId){this.systemId=systemId;
		  // The presentation string and tooltip are cached values derived from the IDs and method,
		  // so they are reset here.
		  presentationString=null;
		  tooltip=null;
		  }
	public String getPublicID(){return publicId;}
	public void setPublicID(String publicId){this.publicId=publicId;
		  presentationString=null;
		  tooltip=null;
		  }
 	public void setBackupMap(Hashtable x){backupMap=x;}
	public Hashtable getBackupMap(){return backupMap;}
	public void setLocalID(String s){localId=s;tooltip=null;}
	public String getLocalID(){return localId;}
	
	/**
	 * The method to obtain the ID is associated with a particular entry:
	 * examples include:
	 * - the file is referred to directly
	 * - the file is on an ftp site
	 * - the file is being browsed on the web
	 * @return the method name, guessed from the system ID when none is set
	 */
	public String getMethod(){
		if(method==null||method.equals(""))
		    return inferMethod(getSystemID());
		else return method;
		}
	public void setMethod(String x){method=x;
		  presentationString=null;
		  tooltip=null;
		  }
	public String getEncoding(){return encoding;}
	public void setEncoding(String s){encoding=s;}
	public String getCategory(){return category;}
	public void setCategory(String s){category=s;}
	public void setMRU(int i){mruPosition=i;}
	public int getMRU(){return mruPosition;}
	public String getSaveID(){return saveId;}
	public void setSaveID(String s){saveId=s;}
	public String getPassword(){return password;}
	public String getUsername(){return username;}
	public void setUsername(String s){this.username=s;}
	public void setPassword(String s){
		this.password=s;
		}
	/**
	 * The tooltip shows the time, so it is reset, but the presentation string does not use the
	 * time.
	 */
	public void setTime(long time){this.time=time;tooltip=null;}
	public long getTime(){return time;}
	public void updateTime(){setTime(System.currentTimeMillis());}
	public void setPresentationString(String s){
	    	presentationString=s;
	    	}
	
	public String getPresentationString(){
	  if (presentationString==null){
	    // The plugin's name is preferred. Without one, the system ID is used, then the public ID.
	    presentationString = PluginRegistry.getPresentationName(getMethod(),systemId,publicId);
	    if(presentationString==null)
		  presentationString = (systemId==null)?publicId:systemId;
	    }
		return presentationString;
		}
	public String getMethodName(){return getMethod();}
	public boolean equals(String x){
		if(x==null)return false;
		return x.equals(systemId);
		}
	public boolean equals(Object o){
		if(o instanceof String)
			return equals((String)o);
		if(o instanceof HistoryInfo)
			return equals((HistoryInfo)o);
		return false;
		}
	public boolean equals(HistoryInfo h){
		if(h==null)return false;
		if(!Encodings2.areEqual(category,h.category))return false;
		if(!Encodings2.areEqual(systemId,h.systemId))return false;
		if(!Encodings2.areEqual(publicId,h.publicId))return false;
		return true;
		}
 	public String getBELRepresentation(){
 			StringBuffer sb=new StringBuffer();
 			sb.append("\t<bookmark href=\""+
 				((systemId==null)?"":escapeXml(UrlUtils.maskPassword(systemId)))+
 				"\">");
 			sb.append(FileUtils.getLineSeparator());
 			sb.append("\t\t<morphon");
 			sb.append(FileUtils.getLineSeparator());
 			if(publicId!=null){
	 			sb.append("\t\t\tpublicID='"+publicId+"'");
	 			sb.append(FileUtils.getLineSeparator());
 				}
			if(localId!=null){
	 			sb.append("\t\t\tlocalID='"+localId+"'");
	 			sb.append(FileUtils.getLineSeparator());
 				}
 			if(startInSourceView){
	 			sb.append("\t\t\tstartInSourceView='true'");
	 			sb.append(FileUtils.getLineSeparator());
	 			}
	 		// Method and category are always written, as 'null' when unset.
	 		sb.append("\t\t\tmethod='"+method+"'");
 			sb.append(FileUtils.getLineSeparator());
	 		sb.append("\t\t\tcategory='"+category+"'");
 			sb.append(FileUtils.getLineSeparator());
	 		sb.append("\t\t\tmruPosition='"+getMRU()+"'");
 			sb.append(FileUtils.getLineSeparator());
 			// A CSS id is written in preference to a CSS source.
 			if(cssId!=-1){
	 			sb.append("\t\t\tcss='"+cssId+"'");
	 			sb.append(FileUtils.getLineSeparator());
			} else if(cssSource!=null){
	 			sb.append("\t\t\tcss='"+escapeXml(cssSource)+"'");
	 			sb.append(FileUtils.getLineSeparator());
				}
	 		if(id!=-1){
	 			sb.append("\t\t\tid='"+id+"'");
	 			sb.append(FileUtils.getLineSeparator());
	 		}	 			
  			sb.append("\t\t\ttime='"+time+"'");
	 		sb.append(FileUtils.getLineSeparator());
 			sb.append("\t\t\thrtime='"+Encodings2.formatTime(time)+"'");
	 		sb.append(FileUtils.getLineSeparator());
 			sb.append("\t\t/>");
	 		sb.append(FileUtils.getLineSeparator());
 			String title=getPresentationString();
 			if(title!=null&&title.equals(systemId))
 				title=UrlUtils.maskPassword(systemId);
 			sb.append("\t\t<title>"+escapeXml(title)+"</title>");
	 		sb.append(FileUtils.getLineSeparator());
 			sb.append("\t</bookmark>");
	 		sb.append(FileUtils.getLineSeparator());
 			return sb.toString();
 			}
 		public Icon getIcon(){
 			return PluginRegistry.getIcon(getMethod());
 			}
 			
 		public boolean wantsHistory(){
 			// Recovery entries never take part in the history.
 			return PluginRegistry.hasHelper(getMethod())
 				&&!isRecovery();
 			}
		public String toString(){
 			return "HistoryInfo: SystemID: "+getSystemID()+
 				"\n  PublicID: "+getPublicID()+
 				"\n  Obtained from: "+getMethodName()+
 				"\n  Last access: "+new Date(getTime())+
 				"\n  "+(hasLocalCopy()?"Has":"No")+" local Copy"+ 
 			(wantsToStartInSourceViewMode()?
 				"\n  Starts in source view":"\n  Starts in normal view");
 			}
	private String presentationString=null,tooltip=null;
 	public String getTooltip(){
 		if(tooltip==null)
 			tooltip="SystemID: " +getSystemID()+
 				"\nPublicID: "+getPublicID()+
 				"\nObtained from: "+getMethodName()+
 				"\nLast access: "+new Date(getTime())+
 				"\n"+(hasLocalCopy()?"Has":"No")+" local Copy"+ 
 			(wantsToStartInSourceViewMode()?
 				"\nStarts in source view":"\nStarts in normal view");
 		return tooltip;
 		}
	private String cssSource;
	public static HistoryInfo createInfo(String url){
		// The scheme is matched regardless of case and the URL is stored as given. Schemes match
		// without "//", and anything else counts as a file.
		String lower=url.toLowerCase();
		if(lower.startsWith("http:") || lower.startsWith("https:")){
			return new HistoryInfo(null, url,"HTTP", "2");	
		} else if (lower.startsWith("ftp:")) {
			return new HistoryInfo(null, url,"FTP", "2");
		} else {
			return new HistoryInfo(null, url,"File", "2");
			}
		}
	private boolean recovery=false;
	public void setRecovery(boolean b){
		this.recovery=b;
		}
	public boolean isRecovery(){
		return recovery;
		}
	public void saveCSS(String s){
		cssSource=s;
		}

    private String publicId;
	private String systemId;
 	private String localId=null;
 	private Hashtable backupMap=null;
	private String category;
	/**
	 * the method by which the file is obtained
	 */
	private String method;
	
	/**
	 * How old the position in the history table is
	 */
	private int mruPosition;
	
	/**
	 * The user name put into the user info of the full system ID
	 */
	private String username;
	/**
	 * The password put into the user info of the full system ID
	 */
 	private String password;
 	
 	/**
	 * The time that the item was recorded
	 */
	private long time;
	
	/**
	 * The encoding to use
	 */
	private String encoding;
	/**
	 * The save ID, kept apart from the system ID in case the source URL
	 * had any url-annotation.
	 */
	private String saveId=null;
	/**
	 * workOnLocalCopy Indicates that the file is worked on through its local copy
	 */
	private boolean workOnLocalCopy=false;
	/**
	 * startInSourceView Indicates that the file needs to be started in source
	 * view
	 */
	private boolean startInSourceView=false;
	/**
	 * The id of the associated CSS entry in the history, -1 if none
	 */
	private int cssId=-1;
	/**
	 * The identification of an entry
	 */
	private int id=-1;
	/**
	 * Guesses the method from the scheme of the system ID
	 */
	private String inferMethod(String systemID) {
	    // Unlike createInfo, this needs "//" after the scheme. Null and unknown schemes give
	    // "File".
	    if(systemID!=null&&systemID.startsWith("file://")  )return "File";
	    else if(systemID!=null&&
			   (systemID.startsWith("http://")  || systemID.startsWith("https://") )) return "HTTP";
    	else if(systemID!=null&&systemID.startsWith("ftp://"))return "FTP";
        else return "File";
        }

	private static String escapeXml(String s){
		if(s==null)return null;
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
			case '&':sb.append("&amp;");break;
			case '<':sb.append("&lt;");break;
			case '>':sb.append("&gt;");break;
			case '"':sb.append("&quot;");break;
			case '\'':sb.append("&apos;");break;
			default:sb.append(c);
			}
		}
		return sb.toString();
		}


	public void validateURL()
	{
	    String method = getMethod();
	    String sId = getSystemID();
	    if(null != sId && !sId.equals("")) {
		if(method.equals("HTTP")){
		    if(!(sId.startsWith("http://")||sId.startsWith("https://"))){
			setSystemID("http://"+sId);
		    }
		}
		else if(method.equals("FTP")){
		    if(! sId.startsWith("ftp://")){
			setSystemID("ftp://"+sId);
		    }
		}
	    }
	}
}
