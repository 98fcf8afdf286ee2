/*
 * Wraps the native "tfile" library through JNA for uploading and downloading files and for remote
 * folder operations: listing, adding folders and deleting files. getInstance creates the single
 * instance and runs init() once before any other native call. Each transfer gets its own
 * TransNotifyCallBack, which is stored in TransCallbackList under the index the native side
 * returns so that JNA keeps it reachable. Operations share one OpNotifyCallBack installed by
 * open_op, and their results arrive asynchronously. Native structs are converted into plain Java
 * objects, which are usually delivered to listeners on the main looper. op_get_file_list_sync
 * turns the asynchronous file-list result into a blocking call by meeting the callback thread at
 * an Exchanger.
 */
package com.android.uct.service;

import android.os.Looper;
import android.util.Log;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Exchanger;

public class TFileSdk {
    private static TFileSdk instance = null;
    private TFileSdk(){
    }
    /**
     * Lazily creates and initializes the instance under the class lock, so concurrent first
     * callers share one native init. On non-Android hosts the JNA string encoding is set to GBK
     * before init() first touches the native library.
     */
    public synchronized static TFileSdk getInstance(){
        if(instance == null){
            if(!is_android)
                System.setProperty("jna.encoding","GBK");
            instance = new TFileSdk();
            instance.init();
        }
        return instance;
    }
    /**
     * Only an OS name starting with "win" counts as non-Android. For example "Windows 10"
     * lowercases to "windows 10" and gives false, while any Linux name gives true.
     */
    public static boolean is_android = !System.getProperty("os.name").toLowerCase().startsWith("win");
    public static String TAG = "tfile-java";
    /**
     * Bound to the main looper, so listener callbacks posted here run on the UI thread.
     */
    public static android.os.Handler handler_ = new android.os.Handler(Looper.getMainLooper());
    public interface TFileSdkApi extends Library
    {
        /**
         * The "tfile" library is loaded when this interface is first initialized, which happens in
         * init().
         */
        static final TFileSdkApi INSTANCE = (TFileSdkApi) Native.loadLibrary("tfile", TFileSdkApi.class);;
        void tf_client_init();

         /**
          * Returns the new transfer's index, or -1 on failure. The Java wrappers pass 0 as
          * context.
          */
         int tf_create_up_trans(String ip, int port, String name, String rename, boolean is_overwrite,String dst_path,int reconnect_max_dur,TFileSdk.TransNotifyCallBack callback, int context);
         int tf_create_down_trans(String ip, int port, String name, String local_path, int reconnect_max_dur,TFileSdk.TransNotifyCallBack callback, int context);
         void tf_close_trans(int trans_index);

         //文件管理相关
        int TRANS_NOTIFY_TYPE_PROGRESS = 0;
        int TRANS_NOTIFY_TYPE_ERROR = 1;
        int TRANS_NOTIFY_ERROR_CODE_CONNECT_ERROR = 1;
        int TRANS_NOTIFY_ERROR_CODE_FILE_ERROR = 2;

        /**
         * op_type values in TF_OP_NOTIFY_DATA, which select the union member ToOpNotifyData
         * decodes and the OpNotifyData subclass it builds.
         */
        int OP_TYPE_CONNECT = 0;
        int OP_TYPE_FILE_LIST = 2;
        int OP_TYPE_ADD_FOLDER = 4;
        int OP_TYPE_DEL_FILE = 6;

        int OP_NOTIFY_ERROR_CODE_NO_ERROR = 0;
        int OP_NOTIFY_ERROR_CODE_CONNECT_ERROR = 1;
        int OP_NOTIFY_ERROR_CODE_FILE_ERROR = 2;
        /**
         * Opens the single operation session. The outcome of the connection and of every later op
         * request is reported through the given callback.
         */
        void tf_open_op(String ip,int port,int reconnect_max_dur,OpNotifyCallBack callback);
        void tf_close_op();
         /**
          * A false return means the request was not issued, so no callback is expected for it.
          * op_get_file_list_sync depends on this.
          */
         boolean tf_op_get_file_list(String dir,String wildcard,int context);
         boolean tf_op_add_folder(String dir,String folder,int context);
        boolean tf_op_del_file(String dir,String file_name,int context);
        void set_test_cb(TestCallBack cb);
    }
    public  interface TestCallBack extends Callback{
        void callback();
    }
    /**
     * Kept in a static field so the callback object passed to set_test_cb stays reachable for as
     * long as native code may invoke it.
     */
    public static TestCallBack test_cb;
    public void init(){
        TFileSdkApi.INSTANCE.tf_client_init();
        // The callback only logs the thread id it runs on, which shows which thread the native
        // side uses to call back.
        test_cb = new TestCallBack() {
            protected void finalize(){
                Log.d(TAG,"TestCallBack finalize ");
            }
            public void callback() {
                Log.d(TAG,"TestCallBack :"+Thread.currentThread().getId());
            }

        };
        TFileSdkApi.INSTANCE.set_test_cb(test_cb);
    }
    public interface OnTransListener{
        public void onTransNotify(TransNotifyData data);
    }
    /**
     * Builds a per-transfer callback that captures name, dst_path and listener and then starts the
     * native upload. The index is returned as is, and -1 means nothing was registered.
     */
    public int create_up_trans(String ip,int port,String name,String rename,boolean is_overwrite,String dst_path,int reconnect_max_dur,OnTransListener listener){
        final String name_tmp = name;
        final String dst_path_tmp = dst_path;
        final OnTransListener listener_tmp = listener;
        TransNotifyCallBack cb = new TransNotifyCallBack() {
            public int callback(final TF_TRANS_NOTIFY_DATA notify_data,int trans_index, int context) {
                TransNotifyHandle(name_tmp,dst_path_tmp,notify_data,trans_index,context,listener_tmp);
                return 0;
            }
            protected void finalize(){
                Log.d(TAG,"up finalize name:"+name_tmp+",dst_path:"+dst_path_tmp);
            }
        };
        int ret = TFileSdkApi.INSTANCE.tf_create_up_trans(ip,port,name,rename,is_overwrite,dst_path,reconnect_max_dur,cb,0);
        if(-1 == ret){
            return -1;
        }
        // The map entry is the only strong reference to cb. It lasts until TransNotifyHandle sees
        // completion or an error, or until close_trans removes it.
        TransCallbackList.put(ret,cb);
        return ret;
    }
    /**
     * Same flow as create_up_trans for downloads. Notifications report local_path as the path.
     */
    public int create_down_trans(String ip,int port,String name,String local_path,int reconnect_max_dur,OnTransListener listener){
        final String name_tmp = name;
        final String local_path_tmp = local_path;
        final OnTransListener listener_tmp = listener;
        TransNotifyCallBack cb = new TransNotifyCallBack() {
            public int callback(final TF_TRANS_NOTIFY_DATA notify_data,int trans_index, int context) {
                TransNotifyHandle(name_tmp,local_path_tmp,notify_data,trans_index,context,listener_tmp);
                return 0;
            }
        };
        int ret = TFileSdkApi.INSTANCE.tf_create_down_trans(ip,port,name,local_path,reconnect_max_dur,cb,0);
        if(-1 == ret)
            return -1;

        TransCallbackList.put(ret,cb);
        return ret;
    }
    /**
     * Removing a missing index does nothing, so a completion and a close_trans on the same
     * transfer can both call this.
     */
    void DeleteTranCallback(int index){
        TransCallbackList.remove(index);
        Log.d(TAG,"TransCallbackList delete:"+index+",size:"+TransCallbackList.size());
    }
    /**
     * Runs on the native callback thread. It converts the struct while the native memory is still
     * valid and hands a Java copy to the listener.
     */
    void TransNotifyHandle(String name,String dst_path,TF_TRANS_NOTIFY_DATA notify_data,int trans_index,int context,OnTransListener listener){
       final TransNotifyData data =  ToTransNotifyData(name,dst_path,notify_data,trans_index,context);
        // A transfer is finished when it reports no error and offset equals file_size, or when it
        // reports any error. For example, offset 1048576 of file_size 1048576 drops the callback.
        // A zero-byte file counts as finished at its first progress report, where 0 == 0.
        if((data.getError() == 0 && data.getPro().getOffset() == data.getPro().getFile_size()) || data.getError()  != 0) {
            DeleteTranCallback(data.getTrans_index());
        }
        // On Android the listener runs later on the main thread. Elsewhere it runs synchronously
        // on the native callback thread.
        if(TFileSdk.is_android) {
           // Handler.post returns false when the main looper is exiting, in which case the
           // notification is only logged.
           boolean b = TFileSdk.handler_.post(new Runnable() {
                public void run() {
                    listener.onTransNotify(data);
                }
            });
            if(!b){
                Log.d(TFileSdk.TAG,"TransNotifyHandle post error:"+data.to_string());
                assert(false);
            }
        }else
            listener.onTransNotify(data);
    }
    /**
     * Closes the native transfer first and then drops the callback reference, so the callback
     * stays reachable until native code has been told to stop.
     */
    public void close_trans(int index){
        TFileSdkApi.INSTANCE.tf_close_trans(index);
        DeleteTranCallback(index);
    }
    public interface OnTFileOpListener{
        public void onOpNotify(OpNotifyData data);
    }
    /**
     * Holds the one op callback so JNA keeps it reachable. Each open_op replaces it, and close_op
     * clears it.
     */
    public OpNotifyCallBack OpCallback;
    public void open_op(String ip,int port,int reconnect_max_dur,OnTFileOpListener listener){
        final OnTFileOpListener listener_tmp = listener;
        OpCallback = new OpNotifyCallBack() {
            public int callback(TF_OP_NOTIFY_DATA notify_data,int op_index,int context) {
                final OpNotifyData obj =  ToOpNotifyData(notify_data,op_index,context);
                // Only file-list results and failed connect results can wake a blocked
                // op_get_file_list_sync. Add-folder and delete results, and successful connects,
                // only go to the listener.
                if(TFileSdkApi.OP_TYPE_FILE_LIST == obj.getOp_type()
                || (TFileSdkApi.OP_TYPE_CONNECT == obj.getOp_type() && obj.getError() != 0)){
                    Exchanger<OpNotifyData> ex;
                    // The exchanger is taken and cleared in one step under the lock, so a single
                    // notification is paired with a given waiter. A later notification finds null
                    // and skips the hand-off.
                    synchronized (op_exchanger_lock) {
                        ex = op_exchanger;
                        op_exchanger = null;
                    }
                    if(ex != null)
                        exchange(ex,obj);
                }
                // The listener is notified on the main thread even when the result was also handed
                // to a synchronous caller.
                boolean b = TFileSdk.handler_.post(new Runnable() {
                    public void run() {
                        listener_tmp.onOpNotify(obj);
                    }
                });
                if(!b){
                    Log.d(TFileSdk.TAG,"OpNotifyHandle post error:"+obj.to_string());
                    assert(false);
                }
                return 0;
            }
        };
        TFileSdkApi.INSTANCE.tf_open_op(ip,port,reconnect_max_dur,OpCallback);
    }
    /**
     * Clears the callback reference only after the native session has been closed.
     */
    public void close_op(){
        TFileSdkApi.INSTANCE.tf_close_op();
        OpCallback = null;
    }

    public boolean op_get_file_list(String dir,String wildcard,int context){
        return TFileSdkApi.INSTANCE.tf_op_get_file_list(dir,wildcard,context);
    }
    /**
     * Converts an interrupted wait into an unchecked RuntimeException after logging it. The value
     * received from the other side is returned.
     */
    private static <T> T exchange(Exchanger<T> exchanger, T value) {
        try {
            return exchanger.exchange(value);
        } catch (InterruptedException e) {
            Log.d(TFileSdk.TAG,"tfile exchange:"+e);
            assert false;
            throw new RuntimeException(e);
        }
    }
    /**
     * Joins the parts with single spaces. For example dir "/a" and wildcard "*.txt" give "get /a
     * *.txt".
     */
    public String make_op_get_sync_key(String dir,String wildcard){
        return "get "+dir+" "+wildcard;
    }
    /**
     * Non-null only while op_get_file_list_sync is waiting. It is volatile so the native callback
     * thread sees the value published before the request is sent.
     */
    public volatile Exchanger<OpNotifyData> op_exchanger = null;
    private final Object op_exchanger_lock = new Object();
    /**
     * Synchronized on the instance, so only one synchronous listing is outstanding at a time. It
     * returns null if the request could not be sent. Otherwise it returns whatever the op callback
     * hands over: a file list, or a plain OpNotifyData for a failed connect.
     */
    public synchronized OpNotifyData op_get_file_list_sync(String dir,String wildcard){
        Log.d(TAG,"op_get_file_list_sync:"+dir+" "+wildcard);
        assert(op_exchanger == null);
        Exchanger<OpNotifyData> exchanger = new Exchanger<OpNotifyData>();
        // Published before the request is sent, so a callback that arrives immediately still finds
        // the waiter.
        op_exchanger = exchanger;
        boolean r = op_get_file_list(dir,wildcard,0);
        // Clearing the field on failure means a later unrelated file-list callback will not try to
        // hand off to a caller that has already returned.
        if(!r) {
            op_exchanger = null;
            Log.d(TFileSdk.TAG,"op_get_file_list_sync:"+dir+" "+wildcard+" false");
            return null;
        }
        // Hands null to the callback and takes the callback's object. The callback clears the
        // field when it takes the exchanger, so the local reference is used here.
        OpNotifyData out = exchange(exchanger,null);
        op_exchanger = null;
        Log.d(TFileSdk.TAG,"op_get_file_list_sync:"+dir+" "+wildcard+" ok");
        return out;
    }
    public boolean op_add_folder(String dir,String folder,int context){
        return TFileSdkApi.INSTANCE.tf_op_add_folder(dir,folder,context);
    }
    public boolean op_del_file(String dir,String file_name,int context){
        return TFileSdkApi.INSTANCE.tf_op_del_file(dir,file_name,context);
    }
    /**
     * Base result type for operations. A connect notification uses it directly. ToOpNotifyData
     * fills op_type and error after construction, so the constructors' op_type values are
     * overwritten with the native ones.
     */
    public class OpNotifyData{
        public OpNotifyData(){
        }
        public int getOp_type() {
            return op_type;
        }

        public int getError() {
            return error;
        }

        private int op_type;
        private int error = 0;
        private int trans_index;
        private int context;

        /**
         * Picks the subclass to downcast to from op_type, so op_type must match the runtime
         * subclass, as ToOpNotifyData ensures.
         */
        String to_string(){
            String s;
            if(op_type == TFileSdkApi.OP_TYPE_CONNECT){
                 s = String.format("OpNotifyData Connect %s index:%d ",(error == 0)?"succ":"error",trans_index);
            }else if(TFileSdkApi.OP_TYPE_FILE_LIST == op_type){
                OpFileListNotifyData obj = (OpFileListNotifyData)this;
                if(error == 0){
                    s = String.format("OpNotifyData filelist dir:%s count:%d",obj.dir,obj.file_list.size());
                }else{
                    s = String.format("OpNotifyData filelist error dir:%s error_code:%d",obj.dir,error);
                }
            }else if(TFileSdkApi.OP_TYPE_ADD_FOLDER == op_type){
                OpAddFolderNotifyData obj = (OpAddFolderNotifyData)this;
                if(error == 0){
                    s = String.format("OpNotifyData AddFolder succ dir:%s Folder:%s",obj.dir,obj.folder_name);
                }else{
                    s = String.format("OpNotifyData AddFolder error dir:%s Folder:%s error_code:%d",obj.dir,obj.folder_name,error);
                }
            }else if(TFileSdkApi.OP_TYPE_DEL_FILE == op_type){
                OpDelFileNotifyData obj = (OpDelFileNotifyData)this;
                if(error == 0){
                    s = String.format("OpNotifyData DelFile succ dir:%s File:%s",obj.dir,obj.file_name);
                }else{
                    s = String.format("OpNotifyData DelFile error dir:%s File:%s error_code:%d",obj.dir,obj.file_name,error);
                }
            }else{
                s = new String();
                assert(false);
            }
            return s;
        }
    }
    public class OpAddFolderNotifyData extends OpNotifyData{
        public OpAddFolderNotifyData(){
            super.op_type = TFileSdkApi.OP_TYPE_ADD_FOLDER;
        }
        private String dir;
        private String folder_name;
        public String getDir() {
            return dir;
        }
        public String getFolderName() {
            return folder_name;
        }
    }
    public class OpDelFileNotifyData extends OpNotifyData{
        public OpDelFileNotifyData(){
            super.op_type = TFileSdkApi.OP_TYPE_DEL_FILE;
        }
        private String dir;
        private String file_name;
        public String getDir() {
            return dir;
        }
        public String getFileName() {
            return file_name;
        }
    }
    /**
     * dir and wildcard are decoded from the native fixed buffers. file_list holds one file_node
     * per native node, in native order.
     */
    public class OpFileListNotifyData extends OpNotifyData{
        public OpFileListNotifyData(){
            super.op_type = TFileSdkApi.OP_TYPE_FILE_LIST;
        }
        String dir;
        String wildcard;
        List<file_node> file_list = new ArrayList<file_node>();
        /**
         * Appends the node before returning it, so the caller fills its fields in place.
         */
        file_node new_node(){
            file_node node = new file_node();
            file_list.add(node);
            return node;
        }
        public class file_node{
            private boolean folder;
            private String name;
            private long size;
            private long mod_time;
            public boolean is_folder() {
                return folder;
            }
            public String getName() {
                return name;
            }
            public long getSize() {
                return size;
            }
            public long getMod_time() {
                return mod_time;
            }
        }
    }
    public interface OpNotifyCallBack extends Callback{
        int callback(final TF_OP_NOTIFY_DATA notify_data, int op_index, int context);
    }
    public interface TransNotifyCallBack extends Callback{
        int callback(final TF_TRANS_NOTIFY_DATA notify_data, int trans_index, int context);
    }
    /**
     * Keyed by native transfer index. It is concurrent because entries are added on caller threads
     * and removed on native callback threads.
     */
    public ConcurrentHashMap<Integer,TransNotifyCallBack> TransCallbackList = new ConcurrentHashMap<Integer,TransNotifyCallBack>();
    /**
     * Java copy of a transfer notification. error is 0 for progress reports, and pro is meaningful
     * only then.
     */
    public class TransNotifyData{
        private int error;
        private String name;
        private String path;
        private int trans_index;
        private int context;
        private String trans_type;
        public int getError() {
            return error;
        }
        public String getName() {
            return name;
        }
        public String getPath() {
            return path;
        }
        public int getTrans_index() {
            return trans_index;
        }
        public int getContext() {
            return context;
        }
        public String getTrans_type() {
            return trans_type;
        }
        public progress getPro() {
            return pro;
        }
        private progress pro = new progress();

        public class progress{
            private  long offset;
            private long file_size;
            private int rate;
            private int dur;
            public long getOffset() {
                return offset;
            }
            public long getFile_size() {
                return file_size;
            }
            public int getRate() {
                return rate;
            }
            public int getDur() {
                return dur;
            }
        }

        /**
         * Progress and error reports are formatted differently, because the progress fields are
         * not set on an error.
         */
        String to_string(){
            String s;
            if(error == 0){
                s = String.format("TransNotifyData %s progress index:%d name:%s path:%s file_size:%d offset:%d rate:%d dur:%d",
                        trans_type,trans_index,name,path,pro.file_size,pro.offset,pro.rate,pro.dur);
            }else{
                s = String.format("TransNotifyData %s error name:%s path:%s error_code:%d",trans_type,name,path,error);
            }
            return s;
        }
    }
    /**
     * Copies the caller's name and path, then reads only the union member that notify_type
     * selects. An unknown notify_type leaves error 0 and the progress fields at 0.
     */
    public TransNotifyData ToTransNotifyData(String name,String path,TF_TRANS_NOTIFY_DATA data,int trans_index,int context){
        TransNotifyData obj = new TransNotifyData();
        obj.trans_index = trans_index;
        obj.context = context;
        obj.name = name;
        obj.path = path;
        // is_up == 1 gives "up", and any other value gives "down".
        obj.trans_type = (1 == data.is_up)?"up":"down";
        if(data.notify_type == TFileSdkApi.TRANS_NOTIFY_TYPE_PROGRESS){
            // notify_type is TRANS_NOTIFY_TYPE_PROGRESS, which is 0 here, so this records no
            // error.
            obj.error = data.notify_type;
            // A JNA Union does not know its active member. setType chooses it and read() copies it
            // from native memory before the fields are used.
            data.u.setType(TFileSdk.TF_NOTIFY_DATA_PROGRESS.class);
            data.u.read();
            obj.pro.offset = data.u.progress.offset;
            obj.pro.file_size = data.u.progress.file_size;
            obj.pro.rate = data.u.progress.rate;
            obj.pro.dur = data.u.progress.dur;
        }else if(data.notify_type == TFileSdkApi.TRANS_NOTIFY_TYPE_ERROR){
            data.u.setType(TFileSdk.TF_NOTIFY_DATA_ERROR.class);
            data.u.read();
            obj.error = data.u.error.error_code;
        }else{
            assert false;
        }
        return obj;
    }
    /**
     * ALIGN_NONE lays the fields out back to back without padding, so every subclass must match a
     * packed native struct field for field.
     */
    public static class TFileStruct extends Structure {
        // each subclass supplies its own field order
        protected List getFieldOrder(){return null;}
        /**
         * Wraps existing native memory at p. Subclasses decide whether to read() it.
         */
        public TFileStruct(Pointer p){
            super(p);
            this.setAlignType(ALIGN_NONE);
        }
        public TFileStruct(){
            this.setAlignType(ALIGN_NONE);
        }
    }
    public static class TF_NOTIFY_DATA_PROGRESS extends TFileStruct{
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "offset",
                    "file_size",
                    "rate",
                    "dur",
            });
        }
        public long offset;
        public long file_size;
        public int rate;
        public int dur;
    }
    public static class TF_NOTIFY_DATA_ERROR extends TFileStruct{
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "error_code",
            });
        }
        public int error_code;
    }
    public static class TF_OP_NOTIFY_ADD_FOLDER extends TFileStruct{
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "dir",
                    "folder",
            });
        }
        /**
         * Inline fixed-size byte buffers that hold zero-terminated strings in the native struct.
         * ToString decodes them.
         */
        public byte[] dir = new byte[256];
        public byte[] folder = new byte[256];
    }
    public static class TF_OP_NOTIFY_DEL_FILE extends TFileStruct{
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "dir",
                    "file_name",
            });
        }
        public byte[] dir = new byte[256];
        public byte[] file_name = new byte[256];
    }
    public static class TF_OP_NOTIFY_FILE_LIST_NODE extends TFileStruct  {
        public static class ByReference extends TF_OP_NOTIFY_FILE_LIST_NODE implements Structure.ByReference {}
        public static class ByValue extends TF_OP_NOTIFY_FILE_LIST_NODE implements Structure.ByValue {}
        public TF_OP_NOTIFY_FILE_LIST_NODE(){};
        /**
         * Reads the node's fields from p at once, which init_node depends on.
         */
        public TF_OP_NOTIFY_FILE_LIST_NODE(Pointer p){
            super(p);
            this.read();
        }
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "is_folder",
                    "name",
                    "size",
                    "mod_time",
            });
        }
        public int is_folder;
        public byte[] name = new byte[256];
        public long   size;
        public long   mod_time;
    }
    /**
     * dir and wildcard are inline buffers. count and node describe a separately allocated,
     * contiguous array of TF_OP_NOTIFY_FILE_LIST_NODE.
     */
    public static class TF_OP_NOTIFY_FILE_LIST extends TFileStruct{
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "dir",
                    "wildcard",
                    "count",
                    "node",
            });
        }
        public byte[] dir = new byte[256];
        public byte[] wildcard = new byte[256];
        public int count;
        public Pointer node;
        private List<TF_OP_NOTIFY_FILE_LIST_NODE> nodes = new ArrayList<TF_OP_NOTIFY_FILE_LIST_NODE>();
        public List<TF_OP_NOTIFY_FILE_LIST_NODE> getNodes() {
                return nodes;
        }
        /**
         * Walks count nodes by stepping the native address by one struct size. With ALIGN_NONE
         * that size is 4 + 256 + 8 + 8 = 276 bytes, so with count 3 it reads at node, node+276 and
         * node+552. Each call appends to nodes, so it should run once per read struct.
         */
        public void init_node(){
            long native_p = Pointer.nativeValue(node);
            for(int i = 0;i<count;i++){
                Pointer p = new Pointer(native_p);
                TF_OP_NOTIFY_FILE_LIST_NODE n = new TF_OP_NOTIFY_FILE_LIST_NODE(p);
                nodes.add(n);
                native_p += n.size();
            }
        }
    }
    public static class TF_OP_NOTIFY_DATA extends TFileStruct {
        public TF_OP_NOTIFY_DATA(){}
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "op_type",
                    "error_code",
                    "u",
            });
        }
        public int op_type;
        public int   error_code;
        /**
         * Overlays the three op payloads. ToOpNotifyData selects the member by op_type before
         * reading it.
         */
        public static class union extends Union{
            public TF_OP_NOTIFY_FILE_LIST file_list;
            public TF_OP_NOTIFY_ADD_FOLDER add_folder;
            public TF_OP_NOTIFY_DEL_FILE  del_file;
        };
        public union u;
    }
    public static class TF_TRANS_NOTIFY_DATA extends TFileStruct{
        protected List getFieldOrder(){
            return Arrays.asList(new String[]{
                    "is_up",
                    "notify_type",
                    "u",
            });
        }
        /**
         * One byte in the packed layout. ToTransNotifyData treats 1 as an upload.
         */
        public byte is_up;
        public int   notify_type;
        public static class union extends Union{
                public TF_NOTIFY_DATA_PROGRESS progress;
                public TF_NOTIFY_DATA_ERROR error;
                };
        public union u;
    }
    /**
     * Decodes bytes up to the first 0 byte, or the whole array if there is none, as GBK. For
     * example, a 256-byte buffer holding 5 bytes and then a 0 yields a 5-byte decode. It returns
     * "" if GBK is unavailable.
     */
    public String ToString(byte[] b) {
        int i = 0;
        for (byte bb : b) {
            if (bb == 0)
                break;
            i++;
        }
        String s = "";
        try {
            s = new String(b, 0, i,"GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Builds the subclass that matches op_type, reading the union member first where there is a
     * payload. A connect notification carries no payload and gets the base type. op_type and error
     * are copied afterwards for every type.
     */
    public OpNotifyData ToOpNotifyData(TF_OP_NOTIFY_DATA data,int trans_index,int context){
        OpNotifyData obj;
        if(data.op_type == TFileSdkApi.OP_TYPE_CONNECT){
            obj = new OpNotifyData();
        }else if(TFileSdkApi.OP_TYPE_FILE_LIST == data.op_type){
            // The order matters: the union member must be selected and read so that count and node
            // are filled before init_node follows the pointer.
            data.u.setType(TFileSdk.TF_OP_NOTIFY_FILE_LIST.class);
            data.u.read();
            data.u.file_list.init_node();

            OpFileListNotifyData file_list_obj = new OpFileListNotifyData();
            file_list_obj.dir = ToString(data.u.file_list.dir);
            file_list_obj.wildcard = ToString(data.u.file_list.wildcard);
            List<TF_OP_NOTIFY_FILE_LIST_NODE> file_list = data.u.file_list.getNodes();
            for(TF_OP_NOTIFY_FILE_LIST_NODE n:file_list){
                OpFileListNotifyData.file_node node = file_list_obj.new_node();
                // Only the value 1 marks a folder. Any other value is a file.
                node.folder = 1 == n.is_folder;
                node.name = ToString(n.name);
                node.size = n.size;
                node.mod_time =  n.mod_time;
            }
            obj = file_list_obj;
        }else if(TFileSdkApi.OP_TYPE_ADD_FOLDER == data.op_type){
            data.u.setType(TFileSdk.TF_OP_NOTIFY_ADD_FOLDER.class);
            data.u.read();
            OpAddFolderNotifyData add_folder_obj = new OpAddFolderNotifyData();
            add_folder_obj.dir = ToString(data.u.add_folder.dir);
            add_folder_obj.folder_name = ToString(data.u.add_folder.folder);
            obj = add_folder_obj;
        }else if(TFileSdkApi.OP_TYPE_DEL_FILE == data.op_type){
            data.u.setType(TFileSdk.TF_OP_NOTIFY_DEL_FILE.class);
            data.u.read();
            OpDelFileNotifyData del_file_obj = new OpDelFileNotifyData();
            del_file_obj.dir = ToString(data.u.del_file.dir);
            del_file_obj.file_name = ToString(data.u.del_file.file_name);
            obj = del_file_obj;
        }else{
            assert(false);
            obj = null;
        }
        // Overwrites the op_type that the subclass constructor set with the native value, which is
        // the same for each recognised type.
        obj.op_type = data.op_type;
        obj.error = data.error_code;
        return obj;
    }
    /**
     * Holds a reference to itself in this_ from construction until Release() sets it to null.
     */
    public class TfCallback implements Callback{
        protected TfCallback this_;
        TfCallback(){
            this_ = this;
        }
        public void Release(){this_ = null;};
    };
}
