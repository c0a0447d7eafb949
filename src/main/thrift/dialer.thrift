include "datatype.thrift"

namespace java com.ralvalor.dialer.thrift.stub

service ServiceStub {
    datatype.ResStr echo(1: i64 logIndex, 2: string logFlag, 3: string msg, 4: string ext),
    datatype.ResLong getUserIdByMobile(1: i64 logIndex, 2: string caller, 3: string mobile, 4: string ext)
}
