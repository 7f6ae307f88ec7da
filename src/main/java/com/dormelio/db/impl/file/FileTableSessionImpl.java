/*
 * Connects one file-table data model to a record parser, so that text files (split by a separator
 * or by fixed byte positions) and Excel files can be read as result sets and text files can be
 * written line by line. The constructor builds colMetas once, and every parse and write method
 * indexes into it. Reading starts at openQuery, which checks the format and then hands the reader,
 * colMetas, the parser and this session to a result set. A separator-mode parse runs the parser's
 * record check, records the raw line in lastFileRowBean, converts each requested column and
 * applies the length policy. Writing needs openWriter first, because writeTitle and the prepared
 * statement use the shared fileWriter. lastFileRowBean, sbParseLine and fileWriter all carry state
 * from one call to the next.
 */
package com.dormelio.db.impl.file;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.impl.ex.FileTableErrorException;
import com.dormelio.db.meta.file.model.MF_FileColumnAttr;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.file.model.Meta_TextFileDataModel;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 对应一个File 数据模型(Meta_FileDataModel)的文件操作对象.
 *
 */
public class FileTableSessionImpl implements I_FileTableSession {

	private static final Log log = LogFactory.getLog();
	
	private final Meta_FileTableDataModel dataModel;
	private final I_FileTableRecordParser fileTableHandler;

	/**
	 * The same object is overwritten by each separator-mode parse and reset by openQuery, so
	 * getRecentRowBean callers always see the most recent line, never a copy.
	 */
	final FileRowBean lastFileRowBean=new FileRowBean();
	public FileTableSessionImpl(Meta_FileTableDataModel dataModel ,  I_FileTableRecordParser fileTableHandler ){
		this.dataModel=dataModel;
		this.fileTableHandler=fileTableHandler;
		assert(dataModel!=null);
		assert(fileTableHandler!=null);
		
		checkColMetas();
		// Only the text model supplies a separator; other models keep a comma, which is used only
		// if a text path runs.
		sepaChar=dataModel.isTxtModel()? dataModel.getTextDataModel().getRealColSepaSymbol().charValue():','; //用分隔符分割时使用的列分隔符.
		
	}

	@Override
	public void close() {
		// After a successful close the field is null, so close can be called again and
		// prepareStatement throws until openWriter runs again. On IOException the writer stays set
		// and the error is only logged.
		if( fileWriter != null){
			try {
				fileWriter.close();
				fileWriter=null;
			} catch (IOException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			}
			
		}
		
	}

	
	/**
	 * Filled in the iteration order of the model's column map; element i is column number i+1 in
	 * every 1-based index used below.
	 */
	Meta_DbColumn colMetas[] = null;
	char sepaChar=',' ;
	
	/**
	 * 读取文本定位置取字段的过程, 有可能出错. 
	 * 这一段现在属于 非线程安全的代码.
	 */
	@Override
	public Object[] parseLineText(final int lineNo , final String lineText , final int []outIndexes ) throws SQLException {
		if( ! dataModel.isTxtModel() )
			throw new SQLException("parseLineText: 不是文本数据模式.");
			
		if( lineText == null) 
			throw new SQLException("parseLineText: 文本空.");
		
		assert (dataModel!=null);
		Meta_TextFileDataModel tm=dataModel.getTextDataModel();
		assert (tm !=null);
		
			Object[] rd=null;
			// Mode 1 splits on sepaChar and mode 2 cuts fixed positions; any other value throws.
			// Only mode 1 runs recordCheckScript, fills lastFileRowBean and checks lengths.
			switch( tm.getFieldSepaMode() ) {
				case 1: //按分隔符
					rd= parseLineText_SepaBySymbol(lineNo , lineText,outIndexes );
					break;
				case 2: //按坐标
					rd= parseLineText_SepaByCoordinates(lineText,outIndexes);
					break;
				default: throw new SQLException("Unknown fieldSepaMode:"+dataModel.getTextDataModel().getFieldSepaMode());
			
			}
		return rd;
		
	}

	/**
	 * 对一列进行长度检查
	 * @param row 行号
	 * @param o
	 * @param col
	 * @param errInfo 截断时追加超长信息
	 * @return
	 * @throws SQLException
	 */
	private Object checkObjectLen(int row ,Object o  , final Meta_DbColumn col,StringBuffer errInfo)throws SQLException {
		if( ! dataModel.isTxtModel() )
			throw new SQLException("parseLineText: 不是文本数据模式");
		
		// Only String results from convertCol are checked. For example, with size 5 and "abcdefg"
		// (length 7), ThrowEx throws "row<n>, col<NAME>:7>5", while Truncate appends
		// "col<NAME>:7>5," and returns "abcde". Any other policy returns the value unchanged.
		if ( o instanceof java.lang.String) {
			int len = ((String) o).length();
			if( len > col.getSize()) {  //若超长
				switch( dataModel.getTextDataModel().getColLenOverFlowPolicy() ){
				case ThrowEx:
					throw new SQLException(String.format("row<%d>, col<%s>:%d>%d"
							,row, col.getSqlName() ,len ,col.getSize()));
				case Truncate:
					errInfo.append(String.format("col<%s>:%d>%d,"
							, col.getSqlName(),len ,col.getSize() ));
					return ( (String)o).substring(0,col.getSize() );
				} //end switch
				
			}
		}
		return o;
	}

	//按坐标截取的方式解析文本行
	private Object[] parseLineText_SepaByCoordinates(String lineText
			, final int []outIndexes) throws SQLException {
		assert (lineText != null);
		// getBytes() with no argument uses the platform default charset, so start and end
		// positions are byte offsets; a multibyte character takes up several positions.
		byte[] bytes= lineText.getBytes();
		Object [] row=new Object[outIndexes.length];
		int i=0;
		for(int outIdx :outIndexes) {
			if( outIdx<1 || outIdx>colMetas.length)
				throw new SQLException("错误的列："+outIdx);
			Meta_DbColumn col =colMetas [outIdx-1];
			MF_FileColumnAttr fa=col.getFileColumnAttr();
			if( fa== null)
				throw new SQLException("列<"+outIdx+">的文件属性未定义。");
			
			String colString = Stringtool.substringX(bytes,fa.getColStartPosition(), fa.getColEndPosition()
					);
			
			try {
				// Any converter exception becomes an SQLException whose message is the exception's
				// toString.
				row[i++]=fileTableHandler.convertCol( outIdx, colString );
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}
		}
		return row;
	}

	/**
	 * Shared buffer, cleared at the start of each separator-mode parse, that collects the
	 * truncation notes of one line.
	 */
	StringBuffer sbParseLine = new StringBuffer();
	/**
	 * 
	 * @param lineNo: 总行号
	 * @param lineText
	 * @param outIndexes
	 * @return
	 * @throws SQLException
	 */
	private Object[] parseLineText_SepaBySymbol(
			final int lineNo,
		String lineText , final int []outIndexes ) throws SQLException {
		if( ! dataModel.isTxtModel() )
			throw new SQLException("parseLineText: 不是文本数据模式.");
		assert (lineText != null);
		List<String> ss=Stringtool.split(lineText,sepaChar);
		//--在记录文本上进行合法性检查.
		StringBuffer errInfo=new StringBuffer();
		// The parser sees the split list before any padding. A false result aborts the line with
		// the parser's text as the message and code -3.
		boolean b=fileTableHandler.recordCheckScript(lineNo, lineText, ss, errInfo);
		if( ! b ){
			throw new FileTableErrorException(errInfo.toString()
					,-3);
		}
		
		//----第一个检查已通过-----
		 //记录原始数据
		lastFileRowBean.setToRow(lineNo,lineText);
		// Math.min keeps both lists in range; extra text fields beyond the defined columns are not
		// recorded.
		for( int i=0;i<Math.min( ss.size(), colMetas.length);i++){
			lastFileRowBean.rawSplitInfo.append('[') .append(colMetas[i].getSqlName())
				.append('=').append(ss.get(i)).append(']');
			
		}//end for
		
		//检查列数.
		Meta_TextFileDataModel tm=dataModel.getTextDataModel();
		// Example with 3 fields and 5 columns: Ignore returns null, so the caller must handle a
		// null row; Continue appends two "" fields; ThrowEx fails with code -3. More fields than
		// columns passes.
		if( ss.size() < colMetas.length) {
			switch (tm.getColMissedPolicy() ) {
			case Ignore: return null;
			case Continue:
				for( int i=ss.size();i<colMetas.length; i++) {
					ss.add("");
				}
				break;
			case ThrowEx: throw new FileTableErrorException( "too few text columns "
					+ss.size()+". Meta def is "+colMetas.length ,-3 );
			
			}
		}
			Object[] row = new Object[outIndexes.length];
			int i=0;
			sbParseLine.setLength(0);
			
			List<Meta_DbColumn> colList=tm.getColumnList();
			
			//解析列数据
			for(int outIdx :outIndexes){
				// The bounds check is against the field count, not colMetas.
				if( outIdx<1 || outIdx>ss.size())
					throw new SQLException("错误的列："+outIdx);
			
				String colString = ss.get(outIdx-1);
				// The first and last characters are removed, so "\"abc\"" becomes "abc" and "ab"
				// becomes "". A value of length 0 or 1 is kept as it is.
				if(   tm.isSkipHeadAndTail()){ //若处理首尾两个字符
					if( colString.length()>1)
						colString=colString.substring(1 ,colString.length()-1);
				}
				try {
					//列值处理
					String vs=colString == null ? null: (tm.isTrimOnReading() ? colString.trim() : colString);

					Object o = fileTableHandler.convertCol( outIdx, vs );
					// The column number is 1-based for convertCol, while colList is 0-based like
					// ss.
					o=checkObjectLen(lineNo,o ,colList.get(outIdx-1),sbParseLine);
					row[i++]=o;
				} catch (Exception ex) {
					throw new SQLException(ex.toString());
				}
			} //for( i)
			
			//打印一些异常信息:
			if ( sbParseLine.length()>0 ){
				// Drops the trailing comma of the last note. The warning is only logged, and the
				// truncated row is still returned.
				sbParseLine.setLength(sbParseLine.length()-1);
				log.warn("row<%d> overflow:%s", lineNo,sbParseLine.toString());
			}
			return row;
	}
	
	
	/**
	 * 根据数据模型初始化列元数据数组.
	 */
	private void checkColMetas() {
		// The null check makes the build happen once; the constructor calls this before anything
		// else can use colMetas.
		if( colMetas == null ){
			colMetas=new Meta_DbColumn[dataModel.getFileDataModel().getColumns().size()];
			int  i=0;
			for(Object o : dataModel.getFileDataModel().getColumns()
					. values()){
				colMetas[i] = (Meta_DbColumn)o;
				i++;
			}
		}
		
	}
	
	/**
	 * Set by openWriter, passed to FileTablePreparedStatement, written by writeTitle and released
	 * by close.
	 */
	protected BufferedWriter fileWriter = null;

	@Override
	public void openWriter(String filename ,  boolean appendFlag) throws SQLException {
		try {
			File file = new File(filename);
			 if (file==null){
			    	log.error("open failed on "+filename+": could not open file. ");
			 return;
			        }
			 // A null encoding uses FileWriter with the platform default charset; otherwise the
			 // named charset is used. Any failure is logged and rethrown with code -1.
			 fileWriter= new BufferedWriter(getEncoding()==null ? new FileWriter( file , appendFlag )
					 : new OutputStreamWriter(new FileOutputStream( file , appendFlag ), getEncoding()) );
			
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			throw new FileTableErrorException(ex.toString(),-1);
		}
		

	}
	
	//对一行预处理文本.
	private String createLineText_bySepaSymbol(Object [] row) {
		// colToString gets the same 1-based column number as convertCol. A column whose conversion
		// throws is logged and adds neither text nor a separator.
		StringBuffer sb=new StringBuffer();
		// Stops at the shorter of the row and colMetas, so extra values are not written.
		for( int i=0;i<row.length && i <colMetas.length; i++ ){
			try {
				sb.append(fileTableHandler.colToString(i+1
						,row[i]) ).append(sepaChar);
				
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			}
		}//end for:i
		Stringtool.reduceLength(sb, 1);
		return sb.toString();

	}
	
	/**
	 * 按坐标来  创建要写入文件的文本
	 * @param wholeRow :全部列的值
	 * @return
	 */
	private  String createLineText_byCoordinate ( Object []  wholeRow) {
		StringBuffer sb=new StringBuffer();
		
		int i=0;
		// Each column takes exactly col.getSize() bytes, padded with spaces or cut, and columns
		// are joined with no separator. With size 4, "ab" becomes "ab  " and "abcdef" becomes
		// "abcd". A column that throws is logged and adds no bytes.
		for( i=0;i<colMetas.length;  i++){
			try {
				Meta_DbColumn col=colMetas[i];
				byte bytes[] =new byte[col.getSize()];
				byte [] sbytes=Toolfunc.toStringX( wholeRow[i]).getBytes();
				int sizem=Math.min(bytes.length,sbytes.length);
				int j=0;
				for( ;j<sizem;j++ ) { //拷贝数据区
					bytes[j]=sbytes[j];
				}
				for( int k=sizem;k<bytes.length;k++ ) { //剩余的区空着.
					bytes[k]=' ';
				}
				sb.append( new String(bytes) );

				
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			}
		}//end for: i
		
		return sb.toString();
	}
	
	@Override
	public void writeTitle(){
		if( ! dataModel.isTxtModel())
			return ;
		//是文本模式.
		if( dataModel.getTextDataModel().isColNamesOnFirstLine()) {
			StringBuffer sb=new StringBuffer();
			for( int i=0;i<colMetas.length;i++){
				try {
					sb.append(dataModel.getTextDataModel().getFieldEdgeSymbol())
					.append(colMetas[i].getSqlName())
					.append(dataModel.getTextDataModel().getFieldEdgeSymbol())
					.append(sepaChar);
				} catch (Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
				}
			}//end for
			try {
				Stringtool.reduceLength(sb, 1);
				fileWriter.write(sb.toString());
				fileWriter.newLine();
			} catch (IOException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			}
		}//end if
	}

	@Override
	public String getEncoding() {
		// A null value means the reader and writer both fall back to the platform default charset.
		return dataModel.getEncoding();
	}
	
	
	/**
	 * 用数据模型对象实例化出FileTableSession对象.
	 * @param dm
	 * @param ret
	 * @return
	 */
	public static I_FileTableSession fromDataModel(Meta_FileTableDataModel dm
		,Ret ret ){
		// Instantiation errors are reported into ret's info buffer. A null or non-parser object
		// fails the instanceof test, so a message is appended and null is returned, which callers
		// must check.
		Object o =AbstractApp.getClassPool_s().getNewInstance(
				dm.getWholeClassName()
				, ret.getInfo(),log);
		if( o instanceof I_FileTableRecordParser)
			return new FileTableSessionImpl(dm,(I_FileTableRecordParser )o  );
		else {
			ret.getInfo().append(
					 String.format("类<%s>不是<%s>的实例，创建I_FileTableSession失败."
							, dm.getWholeClassName()
							, I_FileTableRecordParser.class.getName()
							));
			return null;
		}

	}


	@Override
	public ResultSet openQuery( String filename,  String columns)	throws SQLException {
		lastFileRowBean.setToRow(0,"");
		StringBuffer errInfo=new StringBuffer();
		
		File file= new File(
				filename);
		// A missing path throws code -1 before any format check or reading.
		if( file==null
				|| !file.exists() )
	        	throw new FileTableErrorException(String.format("open failed on <%s>: could not open file. ",filename )
	    				, -1);
		if( dataModel.isTxtModel()){
			BufferedReader fileReader;
			try {
				//FORMAT 检查
				FileTableFormatChecker formatChecker = new FileTableFormatChecker(filename ,this);
				formatChecker.check(fileTableHandler , errInfo);  //规则检查.
				
				fileReader = new BufferedReader(getEncoding()==null ? new FileReader(file)
						: new InputStreamReader(new FileInputStream(file), getEncoding()));
				
			} catch (IOException ex) {
				throw new FileTableErrorException(ex.toString(),-1);
			}
			FileResultSet_TxtImpl rs=new FileResultSet_TxtImpl(filename,fileReader, columns, colMetas,fileTableHandler,this);
			// Tells the result set that the first line is a header when the model stores names
			// there.
			rs.titleOnFirstLine=dataModel.getTextDataModel().isColNamesOnFirstLine();
			return  rs;
	        }
	 else //Excel方式
	        	if( dataModel.isExcelModel()){
	        		FileResultSet_ExcelImpl rs=new FileResultSet_ExcelImpl( filename,
	        			columns,colMetas, fileTableHandler, this
	        			, dataModel.getExcelDataModel());
	        		// The Excel result set is opened here, while the text result set receives an
	        		// already open reader.
	        		rs.open();
	        		return rs;
	        	} else {
					throw new SQLException("Unknown file type:"+dataModel.getFileType());
				}
			
	        	

	}

	@Override
	public PreparedStatement prepareStatement( String columns) throws SQLException {
		if( fileWriter==null ){
			throw new SQLException("fileWriter is null. Please call openWriter first.");
		}
		return new FileTablePreparedStatement( 
				fileWriter, columns,colMetas
				,fileTableHandler ,this);
	}

	/**
	 * 把整个表的多列值合成一行字符串:
	 */
	@Override
	public String getCombineRow(Object[] robj,int [] outputColIndexes) throws SQLException {
		if( ! dataModel.isTxtModel() )
			throw new SQLException("parseLineText: 不是文本数据模式.");
		
		assert( outputColIndexes.length == robj.length) ;
		
		//得到有序的全部列值:
		Object [] wholeRow= new Object[dataModel.getTextDataModel().getColumns().size()];
		int i=0;
		for( int orderIdx:outputColIndexes){
			if( orderIdx<1 || orderIdx>colMetas.length)
				throw new SQLException("outputColIndexe error:"+orderIdx);
			wholeRow[orderIdx-1]=robj[ i++ ];
		}//end for
		
		switch( dataModel.getTextDataModel().getFieldSepaMode() ) {
		case 1: //按分隔符
			return createLineText_bySepaSymbol ( wholeRow ) ;
		case 2: //按坐标
			return createLineText_byCoordinate ( wholeRow ) ;
		default: throw new SQLException("Unknown fieldSepaMode:"+dataModel.getTextDataModel().getFieldSepaMode());

		}
		
		
	}

	@Override
	public List<String> splitLineToOrigCols(String lineText) throws SQLException {
		if( ! dataModel.isTxtModel() )
			throw new SQLException("parseLineText: 不是文本数据模式.");
		
		// Unlike parseLineText, null text is logged and returns null instead of throwing.
		if( lineText==null){
			log.error("splitLineToOrigCols: 文本空."); //尚未读取一行
			return null;
		}
		
		assert (dataModel!=null);
		assert (dataModel.getTextDataModel() !=null);
		switch( dataModel.getTextDataModel().getFieldSepaMode() ) {
			case 1: //按分隔符
				// Raw split only, with no record check, padding, trimming or head and tail
				// stripping.
				return Stringtool.split(lineText, sepaChar);
			case 2: //按坐标
				return splitLineToOrigCols_onCoordinate(lineText );
				
			default: 
				log.error("Unknown fieldSepaMode:"+dataModel.getTextDataModel().getFieldSepaMode());
				return null;
			
			}

	}

	
	//在坐标模式分隔方式下, 把行拆分成列值
	private List<String> splitLineToOrigCols_onCoordinate(String lineText){
		byte[] bytes= lineText.getBytes();
		List<String> origColStrings =new ArrayList<String>();
		// A column without a file attribute is logged and skipped, so the list can be shorter than
		// colMetas and later values shift position.
		for(Meta_DbColumn col : colMetas) {
			MF_FileColumnAttr fa=col.getFileColumnAttr();
			if( fa== null)	{
				log.error("列<"+col.getSqlName()+">的文件属性未定义。");
			}else {
				String colString = Stringtool.substringX(bytes,fa.getColStartPosition(), fa.getColEndPosition()
						);
				origColStrings.add(colString);
			}
		}//end for
		
		
		return origColStrings;
	}

	/**
	 * @return the columns
	 */
	@Override
	public Map<String, Meta_DbColumn> getColumns() {
		return dataModel.getTextDataModel().getColumns();
	}

	@Override
	public FileRowBean getRecentRowBean() {
		return lastFileRowBean;
	}

	@Override
	public Object[] parseLineCells(int totalLineNo, String[] fullRowData, int[] outputColIndexes) throws SQLException {
		// This compares counts only; each 1-based index is then used directly, so an index of 0 or
		// one beyond fullRowData still throws ArrayIndexOutOfBoundsException. Cells are copied
		// without convertCol or a length check.
		if( fullRowData.length  <outputColIndexes.length)
			throw new SQLException("parseLineCells: outputColIndexes too large:"+outputColIndexes.length);
		Object [] rd=new Object[ outputColIndexes.length ];
		for( int i=0; i< rd.length;i++ ){
			rd[i] =fullRowData[ outputColIndexes[i]-1 ];
		}
		return rd;
	}

}
