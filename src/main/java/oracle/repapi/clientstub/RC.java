/*
 * Declares the operations of a remote object that takes refresh-group metadata, group row data,
 * LOB buffers, acknowledgements and error records; _RCImplBase dispatches incoming requests to an
 * implementation, and _st_RC marshals calls to a remote one.
 */
package oracle.repapi.clientstub;

import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.ResultSet;

import org.omg.CORBA.ShortHolder;

public interface RC extends com.inprise.vbroker.CORBA.Object {
    void instantiate_req(RefreshGroup grp_metadata, int requestNumber);

    void refresh_req(GroupResultSet rowdata, int requestNumber);

    byte refresh_req_result(ResultSet rowdata);

    void send_lob_req(byte[] big_buf, int requestNumber);

    void send_lob_req_c(byte[] big_buf, ColumnDelineator cold, int requestNumber);

    void ack(int tranid, int suc_ind);

    void error(ErrorResult errdata);

    int instantiate(RefreshGroup grp_metadata);

    /**
     * rseqno is an out parameter: the caller passes a holder whose value is overwritten from the
     * reply.
     */
    int refresh(boolean ref_data, GroupResultSet rowdata, ShortHolder rseqno);

    void datasize(int datasize);

    int datasize();
}
