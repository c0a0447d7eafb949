namespace java com.ralvalor.thrift.datatype

struct ResLong {
    1: i32 res,
    2: i64 value,
    3: string ext
}

struct ResStr {
    1: i32 res,
    2: string value,
    3: string ext
}
