/*
 * Holds a fixed lookup table that turns payment-gateway error codes, kept as strings, into Spanish
 * messages for display. The whole table is one interface constant, ES. It is filled once when the
 * interface is first initialized and is read-only after that. Callers look up a code with ES.get
 * and must handle a null result for any code without an entry. There are no methods and no other
 * state, so nothing depends on call order beyond reading the map.
 */
package com.symerix.paytpv;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Used only as a constant holder. Its field is implicitly public, static and final, so code
 * reaches it as PaytpvErrorCodes.ES, or as plain ES inside any class that implements this
 * interface.
 */
public interface PaytpvErrorCodes {

    /**
     * ES is not a compile-time constant, so the first read of it triggers interface
     * initialization. The JVM runs that once and completes it before any thread can see the field,
     * so every thread sees the filled map without locking. The unmodifiableMap wrapper makes put,
     * remove and clear throw UnsupportedOperationException, so messages change only by editing the
     * put calls below. Lookups use String.equals: get("105") returns the insufficient-credit text,
     * while get(105) with an Integer, get(" 105") and get("0105") all return null.
     */
    Map<String, String> ES = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                // Codes 100 to 154 report card and issuer outcomes such as expiry, blacklisting,
                // card-type restrictions, insufficient credit and CVC2 errors. The numbering has
                // holes: 117 and 136 have no entry, so ES.get("117") returns null and callers need
                // their own fallback text for such codes.
                put("100", "Tarjeta caducada");
                put("101", "Tarjeta en lista negra");
                put("102", "Operación no permitida para el tipo de tarjeta");
                put("103", "Por favor); contacte con el banco emisor");
                put("104", "Error inesperado");
                put("105", "Crédito insuficiente para realizar el cargo");
                // Card registration and card-data errors follow. Codes 107 to 111 each point at
                // one captured value, such as the card number or the expiry date.
                put("106", "Tarjeta no dada de alta o no registrada por el banco emisor");
                put("107", "Error de formato en los datos capturados. CodValid");
                put("108", "Error en el número de la tarjeta");
                put("109", "Error en la fecha de caducidad");
                put("110", "Error en los datos");
                put("111", "Bloque CVC2 incorrecto");
                // Same text as 103. A message therefore does not identify a single code, and a
                // reverse lookup by value would have to collect every key that matches.
                put("112", "Por favor); contacte con el banco emisor");
                put("113", "Tarjeta de crédito no válida");
                put("114", "La tarjeta tiene restricciones de crédito");
                put("115", "El emisor de la tarjeta no pudo identificar al propietario");
                put("116", "Pago no permitido en operaciones fuera de línea");
                // Codes 118 to 123 repeat earlier card failures and add an instruction to
                // physically retain the card.
                put("118", "Tarjeta caducada. Por favor retenga físicamente la tarjeta");
                put("119", "Tarjeta en lista negra. Por favor retenga físicamente la tarjeta");
                put("120", "Tarjeta perdida o robada. Por favor retenga físicamente la tarjeta");
                put("121", "Error en CVC2. Por favor retenga físicamente la tarjeta");
                put("122", "Error en el proceso pre-transacción. Inténtelo más tarde");
                put("123", "Operación denegada. Por favor retenga físicamente la tarjeta");
                // Codes 124 to 128 cover closing a batch with or without agreement, and
                // transactions that were not finalized.
                put("124", "Cierre con acuerdo");
                put("125", "Cierre sin acuerdo");
                put("126", "No es posible cerrar en este momento");
                put("127", "Parámetro no válido");
                put("128", "Las transacciones no fueron finalizadas");
                // Codes 129 to 134 cover duplicate references, refunds with no original operation,
                // expired preauthorizations, unsupported currency and malformed messages.
                put("129", "Referencia interna duplicada");
                put("130", "Operación anterior no encontrada. No se pudo ejecutar la devolución");
                put("131", "Preautorización caducada");
                put("132", "Operación no válida con la moneda actual");
                put("133", "Error en formato del mensaje");
                put("134", "Mensaje no reconocido por el sistema");
                // Identical text to 111.
                put("135", "Bloque CVC2 incorrecto");
                put("137", "Tarjeta no válida");
                put("138", "Error en mensaje de pasarela");
                put("139", "Error en formato de pasarela");
                put("140", "Tarjeta inexistente");
                put("141", "Cantidad cero o no válida");
                put("142", "Operación cancelada");
                put("143", "Error de autenticación");
                put("144", "Denegado debido al nivel de seguridad");
                // Codes 143 to 150 report authentication, security-level, MAC, settlement and
                // clock-synchronization failures from the gateway side.
                put("145", "Error en el mensaje PUC. Contacte con PAYTPV");
                put("146", "Error del sistema");
                put("147", "Transacción duplicada");
                put("148", "Error de MAC");
                put("149", "Liquidación rechazada");
                put("150", "Fecha/hora del sistema no sincronizada");
                put("151", "Fecha de caducidad no válida");
                put("152", "No se pudo encontrar la preautorización");
                put("153", "No se encontraron los datos solicitados");
                put("154", "No se puede realizar la operación con la tarjeta de crédito proporcionada");
                // Codes 500 to 569 cover processing after a request is accepted: cancellations,
                // refunds, confirmations and preauthorizations. Most of them share the generic
                // unexpected-error text. Only a few, such as 504, 508, 510, 527, 538, 555 to 557,
                // 562 and 563, carry a specific meaning. Codes 503, 566 and 568 have no entry and
                // return null.
                put("500", "Error inesperado");
                put("501", "Error inesperado");
                put("502", "Error inesperado");
                put("504", "Transacción cancelada previamente");
                put("505", "Transacción original denegada");
                put("506", "Datos de confirmación no válidos");
                put("507", "Error inesperado");
                put("508", "Transacción aún en proceso");
                put("509", "Error inesperado");
                put("510", "No es posible la devolución");
                put("511", "Error inesperado");
                put("512", "No es posible contactar con el banco emisor. Inténtelo más tarde");
                put("513", "Error inesperado");
                put("514", "Error inesperado");
                put("515", "Error inesperado");
                put("516", "Error inesperado");
                put("517", "Error inesperado");
                put("518", "Error inesperado");
                put("519", "Error inesperado");
                put("520", "Error inesperado");
                put("521", "Error inesperado");
                put("522", "Error inesperado");
                put("523", "Error inesperado");
                put("524", "Error inesperado");
                put("525", "Error inesperado");
                put("526", "Error inesperado");
                // Unlike its neighbours, 527 names a specific cause: an unknown transaction type.
                put("527", "Tipo de transacción desconocido");
                put("528", "Error inesperado");
                put("529", "Error inesperado");
                put("530", "Error inesperado");
                put("531", "Error inesperado");
                put("532", "Error inesperado");
                put("533", "Error inesperado");
                put("534", "Error inesperado");
                put("535", "Error inesperado");
                put("536", "Error inesperado");
                put("537", "Error inesperado");
                put("538", "Operación no cancelable");
                put("539", "Error inesperado");
                put("540", "Error inesperado");
                put("541", "Error inesperado");
                put("542", "Error inesperado");
                put("543", "Error inesperado");
                put("544", "Error inesperado");
                put("545", "Error inesperado");
                put("546", "Error inesperado");
                put("547", "Error inesperado");
                put("548", "Error inesperado");
                put("549", "Error inesperado");
                put("550", "Error inesperado");
                put("551", "Error inesperado");
                put("552", "Error inesperado");
                put("553", "Error inesperado");
                put("554", "Error inesperado");
                // Codes 555 to 557 concern a missing previous operation, inconsistent cancellation
                // data and a nonexistent deferred payment.
                put("555", "No se pudo encontrar la operación previa");
                put("556", "Inconsistencia de datos en la validación de la cancelación");
                put("557", "El pago diferido no existe");
                put("558", "Error inesperado");
                put("559", "Error inesperado");
                put("560", "Error inesperado");
                put("561", "Error inesperado");
                put("562", "La tarjeta no admite preautorizaciones");
                put("563", "Inconsistencia de datos en confirmación");
                put("564", "Error inesperado");
                put("565", "Error inesperado");
                // Code 567 flags a badly defined refund and 569 a plain denial. These are the last
                // entries of the 500 range.
                put("567", "Operación de devolución no definida correctamente");
                put("569", "Operación denegada");
                // Codes 1000 to 1050 cover account configuration, signature and access checks,
                // HTTP transport failures, and validation of individual request fields.
                put("1000", "Cuenta no encontrada. Revise su configuración");
                put("1001", "Usuario no encontrado. Contacte con PAYTPV");
                put("1002", "Error en respuesta de pasarela. Contacte con PAYTPV");
                put("1003", "Firma no válida. Por favor); revise su configuración");
                put("1004", "Acceso no permitido");
                put("1005", "Formato de tarjeta de crédito no válido");
                put("1006", "Error en el campo Código de Validación");
                put("1007", "Error en el campo Fecha de Caducidad");
                put("1008", "Referencia de preautorización no encontrada");
                put("1009", "Datos de preautorización no encontrados");
                put("1010", "No se pudo enviar la devolución. Por favor reinténtelo más tarde");
                // Codes 1011 to 1025 describe transport-level failures: host, proxy or DNS
                // resolution, HTTP resource and range errors, POST building, timeouts, memory, SSL
                // connection, protocol and URL format.
                put("1011", "No se pudo conectar con el host");
                put("1012", "No se pudo resolver el proxy");
                put("1013", "No se pudo resolver el host");
                put("1014", "Inicialización fallida");
                put("1015", "No se ha encontrado el recurso HTTP");
                put("1016", "El rango de opciones no es válido para la transferencia HTTP");
                put("1017", "No se construyó correctamente el POST");
                put("1018", "El nombre de usuario no se encuentra bien formateado");
                put("1019", "Se agotó el tiempo de espera en la petición");
                put("1020", "Sin memoria");
                put("1021", "No se pudo conectar al servidor SSL");
                put("1022", "Protocolo no soportado");
                put("1023", "La URL dada no está bien formateada y no puede usarse");
                put("1024", "El usuario en la URL se formateó de manera incorrecta");
                put("1025", "No se pudo registrar ningún recurso disponible para completar la operación");
                // Codes 1026 to 1035 cover duplicate external references, refund totals above the
                // original amount, account state, product environment limits, permissions and the
                // origin IP field.
                put("1026", "Referencia externa duplicada");
                put("1027", "El total de las devoluciones no puede superar la operación original");
                put("1028", "La cuenta no se encuentra activa. Contacte con PAYTPV");
                put("1029", "La cuenta no se encuentra certificada. Contacte con PAYTPV");
                put("1030", "El producto está marcado para eliminar y no puede ser utilizado");
                put("1031", "Permisos insuficientes");
                put("1032", "El producto no puede ser utilizado en el entorno de pruebas");
                put("1033", "El producto no puede ser utilizado en el entorno de producción");
                put("1034", "No ha sido posible enviar la petición de devolución");
                put("1035", "Error en el campo IP de origen de la operación");
                // Codes 1036 to 1048 reject the XML request. Each of 1038 to 1048 names exactly
                // one field, so a caller can use the code alone to point the user at the faulty
                // field.
                put("1036", "Error en formato XML");
                put("1037", "El elemento raíz no es correcto");
                put("1038", "Campo DS_MERCHANT_AMOUNT incorrecto");
                put("1039", "Campo DS_MERCHANT_ORDER incorrecto");
                put("1040", "Campo DS_MERCHANT_MERCHANTCODE incorrecto");
                put("1041", "Campo DS_MERCHANT_CURRENCY incorrecto");
                put("1042", "Campo DS_MERCHANT_PAN incorrecto");
                put("1043", "Campo DS_MERCHANT_CVV2 incorrecto");
                put("1044", "Campo DS_MERCHANT_TRANSACTIONTYPE incorrecto");
                put("1045", "Campo DS_MERCHANT_TERMINAL incorrecto");
                put("1046", "Campo DS_MERCHANT_EXPIRYDATE incorrecto");
                put("1047", "Campo DS_MERCHANT_MERCHANTSIGNATURE incorrecto");
                put("1048", "Campo DS_ORIGINAL_IP incorrecto");
                put("1049", "No se encuentra el cliente");
                // Code 1050 rejects a new preauthorization amount that is larger than the original
                // one.
                put("1050", "La nueva cantidad a preautorizar no puede superar la cantidad de la preautorización original");
                // Code 1099 is a generic catch-all. No codes are defined from 1051 to 1098, so
                // ES.get returns null for all of them.
                put("1099", "Error inesperado");
                // Codes 1100 to 1110 cover the daily per-card limit and errors in named request
                // fields. Codes 1101 and 1102 have no entry.
                put("1100", "Limite diario por tarjeta excedido");
                put("1103", "Error en el campo ACCOUNT");
                put("1104", "Error en el campo USERCODE");
                put("1105", "Error en el campo TERMINAL");
                put("1106", "Error en el campo OPERATION");
                put("1107", "Error en el campo REFERENCE");
                put("1108", "Error en el campo AMOUNT");
                put("1109", "Error en el campo CURRENCY");
                put("1110", "Error en el campo SIGNATURE");
                // Codes 1120 to 1150 cover operation and query requests: customer, user and
                // product lookups, currency checks, button data, subscription dates and the
                // PAYTPV_OPERATIONS parameters. Code 1126 has no entry.
                put("1120", "Operación no disponible");
                put("1121", "No se encuentra el cliente");
                // Codes 1121, 1122 and 1123 repeat the text of 1049, 1001 and 1003 word for word.
                put("1122", "Usuario no encontrado. Contacte con PAYTPV");
                put("1123", "Firma no válida. Por favor); revise su configuración");
                put("1124", "Operación no disponible con el usuario especificado");
                put("1125", "Operación no válida con una moneda distinta del Euro");
                put("1127", "Cantidad cero o no válida");
                put("1128", "Conversión de la moneda actual no válida");
                put("1129", "Cantidad no válida");
                put("1130", "No se encuentra el producto");
                put("1131", "Operación no válida con la moneda actual");
                put("1132", "Operación no válida con una moneda distina del Euro");
                put("1133", "Información del botón corrupta");
                // Codes 1134 and 1135 constrain subscription dates. A subscription may not end
                // after the card expires, and DS_EXECUTE may be true only when the start date is
                // today.
                put("1134", "La subscripción no puede ser mayor de la fecha de caducidad de la tarjeta");
                put("1135", "DS_EXECUTE no puede ser true si DS_SUBSCRIPTION_STARTDATE es diferente de hoy.");
                put("1136", "Error en el campo PAYTPV_OPERATIONS_MERCHANTCODE");
                put("1137", "PAYTPV_OPERATIONS_TERMINAL debe ser Array");
                put("1138", "PAYTPV_OPERATIONS_OPERATIONS debe ser Array");
                put("1139", "Error en el campo PAYTPV_OPERATIONS_SIGNATURE");
                put("1140", "No se encuentra alguno de los PAYTPV_OPERATIONS_TERMINAL");
                // Codes 1141 to 1147 validate search queries. The requested interval may not
                // exceed two years, and the state, amount, type and sort order fields must be
                // recognized.
                put("1141", "Error en el intervalo de fechas solicitado");
                put("1142", "La solicitud no puede tener un intervalo mayor a 2 años");
                put("1143", "El estado de la operación es incorrecto");
                put("1144", "Error en los importes de la búsqueda");
                put("1145", "El tipo de operación solicitado no existe");
                put("1146", "Tipo de ordenación no reconocido");
                put("1147", "PAYTPV_OPERATIONS_SORTORDER no válido");
                put("1148", "Fecha de inicio de suscripción errónea");
                put("1149", "Fecha de final de suscripción errónea");
                put("1150", "Error en la periodicidad de la suscripción");
                // Codes 1151 to 1181 cover user creation. The first group reports missing
                // parameters and the later group reports malformed or unsupported values, missing
                // users or accounts, and signature errors. Code 1164 has no entry.
                put("1151", "Falta el parámetro usuarioXML");
                put("1152", "Falta el parámetro codigoCliente");
                put("1153", "Falta el parámetro usuarios");
                put("1154", "Falta el parámetro firma");
                put("1155", "El parámetro usuarios no tiene el formato correcto");
                put("1156", "Falta el parámetro type");
                put("1157", "Falta el parámetro name");
                put("1158", "Falta el parámetro surname");
                put("1159", "Falta el parámetro email");
                put("1160", "Falta el parámetro password");
                put("1161", "Falta el parámetro language");
                // Code 1162 is returned both when maxamount is missing and when its value is zero.
                put("1162", "Falta el parámetro maxamount o su valor no puede ser 0");
                put("1163", "Falta el parámetro multicurrency");
                put("1165", "El parámetro permissions_specs no tiene el formato correcto");
                put("1166", "El parámetro permissions_products no tiene el formato correcto");
                put("1167", "El parámetro email no parece una dirección válida");
                put("1168", "El parámetro password no tiene la fortaleza suficiente");
                put("1169", "El valor del parámetro type no está admitido");
                put("1170", "El valor del parámetro language no está admitido");
                put("1171", "El formato del parámetro maxamount no está permitido");
                put("1172", "El valor del parámetro multicurrency no está admitido");
                put("1173", "El valor del parámetro permission_id - permissions_specs no está admitido");
                put("1174", "No existe el usuario");
                put("1175", "El usuario no tiene permisos para acceder al método altaUsario");
                put("1176", "No se encuentra la cuenta de cliente");
                put("1177", "No se pudo cargar el usuario de la cuenta");
                put("1178", "La firma no es correcta");
                put("1179", "No existen productos asociados a la cuenta");
                put("1180", "El valor del parámetro product_id - permissions_products no está autorizado");
                put("1181", "El valor del parámetro permission_id -permissions_products no está admitido");
                // Codes 1185 to 1197 report risk filters: per-operation, daily and monthly amount
                // limits, per-card and per-IP caps, country, card type, brand and category. Codes
                // 1182 to 1184, 1198 and 1199 have no entry.
                put("1185", "Límite mínimo por operación no permitido");
                put("1186", "Límite máximo por operación no permitido");
                put("1187", "Límite máximo diario no permitido");
                put("1188", "Límite máximo mensual no permitido");
                put("1189", "Cantidad máxima por tarjeta / 24h. no permitida");
                put("1190", "Cantidad máxima por tarjeta / 24h. / misma dirección IP no permitida");
                put("1191", "Límite de transacciones por dirección IP /día (diferentes tarjetas) no permitido");
                put("1192", "País no admitido (dirección IP del comercio)");
                put("1193", "Tipo de tarjeta (crédito / débito) no admitido");
                put("1194", "Marca de la tarjeta no admitida");
                put("1195", "Categoría de la tarjeta no admitida");
                put("1196", "Transacción desde país distinto al emisor de la tarjeta no admitida");
                put("1197", "Operación denegada. Filtro país emisor de la tarjeta no admitido");
                // Codes 1200 to 1202 report fraud-filter denials. They cover the same card used
                // from another country within 48 hours, consecutive failed attempts with one card,
                // and failed attempts from one IP in 30 minutes.
                put("1200", "Operación denegada. Filtro misma tarjeta); distinto país en las últimas 48 horas");
                put("1201", "Número de intentos consecutivos erróneos con la misma tarjeta excedidos");
                put("1202", "Número de intentos fallidos (últimos 30 minutos) desde la misma dirección ip excedidos");
                // Codes 1203 to 1206 cover external wallet credentials, an invalid token, a
                // generic operation failure and an unavailable provider ID.
                put("1203", "Las credenciales PayPal no son válidas o no están configuradas");
                put("1204", "Recibido token incorrecto");
                put("1205", "No ha sido posible realizar la operación");
                put("1206", "providerID no disponible");
                // Codes 1207 to 1223 each name one missing parameter for registering an external
                // operation. Codes 1224 to 1237 then reject unsupported or malformed values for
                // the same kinds of field.
                put("1207", "Falta el parámetro operaciones o no tiene el formato correcto");
                put("1208", "Falta el parámetro paytpvMerchant");
                put("1209", "Falta el parámetro merchatID");
                put("1210", "Falta el parámetro terminalID");
                put("1211", "Falta el parámetro tpvID");
                put("1212", "Falta el parámetro operationType");
                put("1213", "Falta el parámetro operationResult");
                put("1214", "Falta el parámetro operationAmount");
                put("1215", "Falta el parámetro operationCurrency");
                put("1216", "Falta el parámetro operationDatetime");
                put("1217", "Falta el parámetro originalAmount");
                put("1218", "Falta el parámetro pan");
                put("1219", "Falta el parámetro expiryDate");
                put("1220", "Falta el parámetro reference");
                put("1221", "Falta el parámetro signature");
                put("1222", "Falta el parámetro originalIP o no tiene el formato correcto");
                put("1223", "Falta el parámetro authCode o errorCode");
                put("1224", "No se encuentra el producto de la operación");
                put("1225", "El tipo de la operación no está admitido");
                put("1226", "El resultado de la operación no está admitido");
                put("1227", "La moneda de la operación no está admitida");
                put("1228", "La fecha de la operación no tiene el formato correcto");
                put("1229", "La firma no es correcta");
                put("1230", "No se encuentra información de la cuenta asociada");
                put("1231", "No se encuentra información del producto asociado");
                put("1232", "No se encuentra información del usuario asociado");
                put("1233", "El producto no está configurado como multimoneda");
                put("1234", "La cantidad de la operación no tiene el formato correcto");
                put("1235", "La cantidad original de la operación no tiene el formato correcto");
                put("1236", "La tarjeta no tiene el formato correcto");
                put("1237", "La fecha de caducidad de la tarjeta no tiene el formato correcto");
                // Codes 1238 to 1242 report service start-up and shutdown failures. Codes 1238,
                // 1239 and 1241 share the same text.
                put("1238", "No puede inicializarse el servicio");
                put("1239", "No puede inicializarse el servicio");
                put("1240", "Método no implementado");
                put("1241", "No puede inicializarse el servicio");
                put("1242", "No puede finalizarse el servicio");
                // Codes 1243 to 1253 cover more missing parameters, a merchant code (FUC) that is
                // not found, duplicate in-progress references, and the agent-fee and cancel-URL
                // parameters.
                put("1243", "Falta el parámetro operationCode");
                put("1244", "Falta el parámetro bankName");
                put("1245", "Falta el parámetro csb");
                put("1246", "Falta el parámetro userReference");
                put("1247", "No se encuentra el FUC enviado");
                put("1248", "Referencia externa duplicada. Operación en curso.");
                put("1249", "No se encuentra el parámetro [DS_]AGENT_FEE");
                put("1250", "El parámetro [DS_]AGENT_FEE no tienen el formato correcto");
                put("1251", "El parámetro DS_AGENT_FEE no es correcto");
                put("1252", "No se encuentra el parámetro CANCEL_URL");
                put("1253", "El parámetro CANCEL_URL no es correcto");
                // Codes 1254 to 1259 cover secure-purchase cardholder checks and phone IVR
                // sessions that end early or cannot be set up.
                put("1254", "Comercio con titular seguro y titular sin clave de compra segura");
                put("1255", "Llamada finalizada por el cliente");
                put("1256", "Llamada finalizada); intentos incorrectos excedidos");
                put("1257", "Llamada finalizada); intentos de operación excedidos");
                put("1258", "stationID no disponible");
                put("1259", "No ha sido posible establecer la sesión IVR");
                // Codes 1260 to 1275 cover SEPA transfers: merchant code, debtor and creditor
                // terminal IDs, IBAN and BIC validity, and the operation order, amount, datetime
                // and concept formats.
                put("1260", "Falta el parámetro merchantCode");
                put("1261", "El parámetro merchantCode no es correcto");
                put("1262", "Falta el parámetro terminalIDDebtor");
                put("1263", "Falta el parámetro terminalIDCreditor");
                put("1264", "No dispone de permisos para realizar la operación");
                put("1265", "La cuenta Iban (terminalIDDebtor) no es válida");
                put("1266", "La cuenta Iban (terminalIDCreditor) no es válida");
                put("1267", "El BicCode de la cuenta Iban (terminalIDDebtor) no es válido");
                put("1268", "El BicCode de la cuenta Iban (terminalIDCreditor) no es válido");
                put("1269", "Falta el parámetro operationOrder");
                put("1270", "El parámetro operationOrder no tiene el formato correcto");
                put("1271", "El parámetro operationAmount no tiene el formato correcto");
                put("1272", "El parámetro operationDatetime no tiene el formato correcto");
                // Code 1273 is the only message here that states a length limit: operationConcept
                // may hold at most 140 characters.
                put("1273", "El parámetro operationConcept contiene caracteres inválidos o excede de 140 caracteres");
                // Codes 1274 and 1275 share the same text and are the last entries. New codes
                // belong inside the initializer block, before its closing braces, so that they are
                // added before the map is wrapped.
                put("1274", "No ha sido posible grabar la operación SEPA");
                put("1275", "No ha sido posible grabar la operación SEPA");
            }});
}
