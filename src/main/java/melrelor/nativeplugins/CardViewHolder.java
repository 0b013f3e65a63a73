package melrelor.nativeplugins;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The QR-code messages a Flutter page exchanges with the app: parse a code from an image URL and
 * open a link, in the form of the other pigeon classes here.
 */
@SuppressWarnings({"unused", "unchecked"})
public class CardViewHolder {
  private static Map<String, Object> toErrorMap(Throwable error) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", error.toString());
    errorMap.put("code", error.getClass().getSimpleName());
    errorMap.put("details", "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    return errorMap;
  }

  public static class QrCodeMessage {
    private String url;
    private Boolean handled;

    public String getUrl() {
      return url;
    }

    public void setUrl(String setterArg) {
      this.url = setterArg;
    }

    public Boolean getHandled() {
      return handled;
    }

    public void setHandled(Boolean setterArg) {
      this.handled = setterArg;
    }

    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("url", url);
      toMapResult.put("handled", handled);
      return toMapResult;
    }

    static QrCodeMessage fromMap(Map<String, Object> map) {
      QrCodeMessage fromMapResult = new QrCodeMessage();
      fromMapResult.setUrl((String) map.get("url"));
      fromMapResult.setHandled((Boolean) map.get("handled"));
      return fromMapResult;
    }
  }

  private static class QrCodeApiCodec extends StandardMessageCodec {
    public static final QrCodeApiCodec INSTANCE = new QrCodeApiCodec();

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      if (type == (byte) 128) {
        return QrCodeMessage.fromMap((Map<String, Object>) readValue(buffer));
      }
      return super.readValueOfType(type, buffer);
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof QrCodeMessage) {
        stream.write(128);
        writeValue(stream, ((QrCodeMessage) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  public interface QrCodeApi {
    /** Answers now through the return value, or later through reply when it returns null. */
    QrCodeMessage parseQrCode(QrCodeMessage msg, BasicMessageChannel.Reply<Object> reply);

    QrCodeMessage openUrl(QrCodeMessage msg);

    static MessageCodec<Object> getCodec() {
      return QrCodeApiCodec.INSTANCE;
    }

    static void setUp(BinaryMessenger binaryMessenger, QrCodeApi api) {
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.QrCodeApi.parseQrCode", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              QrCodeMessage msgArg = (QrCodeMessage) ((List<Object>) message).get(0);
              if (msgArg == null) {
                throw new NullPointerException("msgArg unexpectedly null.");
              }
              QrCodeMessage output = api.parseQrCode(msgArg, reply);
              if (output != null) {
                wrapped.put("result", output);
                reply.reply(wrapped);
              }
            } catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.QrCodeApi.openUrl", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              QrCodeMessage msgArg = (QrCodeMessage) ((List<Object>) message).get(0);
              if (msgArg == null) {
                throw new NullPointerException("msgArg unexpectedly null.");
              }
              wrapped.put("result", api.openUrl(msgArg));
            } catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
}
