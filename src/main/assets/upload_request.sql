CREATE TABLE IF NOT EXISTS upload_request (
  upload_request_id INTEGER PRIMARY KEY,
  encoder_request_uuid TEXT,
  upload_success INTEGER,
  status_code INTEGER,
  error_description TEXT,
  updated_at INTEGER
);
