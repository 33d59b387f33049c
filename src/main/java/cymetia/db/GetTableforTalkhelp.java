/*
 * Holds one table-name string in a single shared instance, created eagerly when the class loads;
 * the value is null until setTablename is called.
 */
package cymetia.db;

public class GetTableforTalkhelp {
   String tablename;
   private static GetTableforTalkhelp  gettable = new  GetTableforTalkhelp();  
	private GetTableforTalkhelp(){  
       
    }  
	public static GetTableforTalkhelp getinstence(){ 
		return gettable;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	   

}
