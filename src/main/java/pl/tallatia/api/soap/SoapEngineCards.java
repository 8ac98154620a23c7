/*
 * Wraps the card operations of a SOAP service: listing, adding, editing, freezing money on,
 * removing, authorizing and making a card the default. Every public method first checks how long
 * ago the SoapEngine's session token was last used and calls autoLogin if it has gone stale. It
 * then calls a private helper that builds a SOAP 1.1 envelope carrying the session token, sends it
 * over HTTP with a 40000 ms timeout and maps the reply into a typed response. A connectionStatus
 * of 1 is returned at once, while a status of 5 triggers one more autoLogin and a single retry
 * whose result is returned as it is. The class keeps no state of its own, and everything comes
 * from the SoapEngine passed to each call.
 */
package pl.tallatia.api.soap;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.soap.ksoap.HttpTransportSEExtended;

/**
 * Stateless: the URL, session token, access mode and login all come from the SoapEngine argument,
 * so one instance can serve any engine.
 */
public class SoapEngineCards
{
	private static final String TAG = SoapEngine.class.getSimpleName();

	public SoapEngineCards()
	{

	}

	/**
	 * Unlike the other public methods, the request is only sent inside the two branches: if the
	 * token is stale and autoLogin fails, no request goes out and retv, as handed to autoLogin,
	 * falls through to the final return.
	 */
	public CardsListSoapEngineResponse cardsList(final SoapEngine soapEngine)
	{
		// The token counts as stale once its last use plus TOKEN_EXPIRATION_TIME lies before now;
		// with expiration E and last use at t, a call at t+E+1 logs in before sending.
		final CardsListSoapEngineResponse retv = new CardsListSoapEngineResponse();

		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (soapEngine.autoLogin(retv))
			{
				CardsListSoapEngineResponse cardsListResponse = cardsListPart(soapEngine);
				if (cardsListResponse.connectionStatus == 1)
				{
					// For connection error return with connection status error immediately
					return cardsListResponse;
				}
				// Status 5 gets one fresh autoLogin and one retry; if that login fails the
				// status-5 response (filled by autoLogin) is returned, and a second status 5 from
				// the retry is not retried again.
				if (cardsListResponse.status == 5)
				{
					if (soapEngine.autoLogin(cardsListResponse))
					{
						return cardsListPart(soapEngine);
					}
				}
				return cardsListResponse;
			}
		}
		else
		{
			CardsListSoapEngineResponse cardsListResponse = cardsListPart(soapEngine);
			if (cardsListResponse.connectionStatus == 1)
			{
				// For connection error return with connection status error immediately
				return cardsListResponse;
			}
			if (cardsListResponse.status == 5)
			{
				if (soapEngine.autoLogin(cardsListResponse))
				{
					return cardsListPart(soapEngine);
				}
			}
			return cardsListResponse;
		}
		// Reached only when the first autoLogin failed.
		return retv;
	}

	/**
	 * Sends a single cardsList request and turns the reply into Card objects; login and retry are
	 * left to cardsList.
	 */
	private CardsListSoapEngineResponse cardsListPart(final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("cardsList");

		soReq.addProperty("token", soapEngine.getSessionToken());
		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsListSoapEngineResponse retv = new CardsListSoapEngineResponse();
		// The same URL serves as the transport endpoint and as the SOAPAction given to call; 40000
		// is the ksoap2 timeout in milliseconds.
		final HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
			// The HTTP status is recorded into retv before the body is parsed; the extended
			// transport and this step appear here and in cardsAddPart, while the other helpers use
			// the plain HttpTransportSE without it.
			SoapEngine.handleHttpStatus(httpTransport, retv);
		}
		catch (final Exception exception)
		{
			// Any exception from the call, such as a network or XML parsing failure, is mapped by
			// handleException and the method returns before connectionStatus is set to 0.
			SoapEngine.handleException(retv, exception);
			return retv;
		}

		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			// Cards are only read when status is 1; for any other status alCards stays as created
			// and the caller goes by status alone.
			if (retv.status == 1)
			{
				final SoapObject cardsListSO = (SoapObject) soRes.getProperty("cards");
				final int cardsCount = cardsListSO.getPropertyCount();
				for (int i = 0; i < cardsCount; ++i)
				{
					final SoapObject cardSO = (SoapObject) cardsListSO.getProperty(i);

					final Card card = new Card();
					card.setCardId(cardSO.getPropertyAsString("id"));
					card.setCardNumber(cardSO.getPropertyAsString("pan"));
					// This flag and the ones below are true only for the exact lowercase text
					// "true"; "TRUE" or "1" give false.
					card.setDefaultCard(cardSO.getPropertyAsString("default").equals("true"));
					card.setExpirationDate(cardSO.getPropertyAsString("exp_date"));
					card.setCardType(cardSO.getPropertyAsString("card_type"));
					// The nickname may arrive with the oacute entity escaped three, two or one
					// times. The longest pattern is replaced first, and each pass removes one
					// depth. For example "&amp;amp;oacute;" is matched by the second pass and
					// becomes "ó". Other entities are left untouched.
					card.setCardName(cardSO.getPropertyAsString("nickname").replaceAll("&amp;amp;amp;oacute;", "ó"));
					card.setCardName(card.getCardName().replaceAll("&amp;amp;oacute;", "ó"));
					card.setCardName(card.getCardName().replaceAll("&amp;oacute;", "ó"));
					card.setAuthorized(cardSO.getPropertyAsString("authorized").equals("true"));
					card.setLocked(cardSO.getPropertyAsString("locked").equals("true"));
					card.setUsed(cardSO.getPropertyAsString("used").equals("true"));
					card.setFreezed(cardSO.getPropertyAsString("freezed").equals("true"));
					card.setCardSm(cardSO.getPropertyAsString("SM_name"));
					card.setAuthType(cardSO.getPropertyAsString("auth_type"));
					// With WALLET access both image fields are read from the card element.
					if (soapEngine.getAccess() == SoapEngine.ACCESS.WALLET)
					{
						card.setFrontImage(cardSO.getPropertyAsString("front_img"));
						try
						{
							// A missing or unreadable back_img leaves an empty back image instead
							// of failing the whole list; front_img has no such guard here.
							card.setBackImage(cardSO.getPropertyAsString("back_img"));
						}
						catch (final Exception ex)
						{
							card.setBackImage("");
							ex.printStackTrace();
						}
					}
					else
					{
						// Images are only read for WALLET access
						card.setFrontImage("");
						card.setBackImage("");
					}

					// Each default card is inserted at index 0, so if defaults A and then B
					// arrive, the list starts B, A; other cards keep the server's order after
					// them.
					if (card.isDefaultCard())
						// Always put default card at beginning
						retv.alCards.add(0, card);
					else
						retv.alCards.add(card);
				}
			}
			// Set only after the whole body has been read; a SoapFault below skips it and leaves
			// what handleException sets.
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			SoapEngine.handleException(retv, fault);
			return retv;
		}
		return retv;
	}

	/**
	 * When the token is fresh, or a stale one is renewed, the request goes out; only a failed
	 * first autoLogin returns early, with retv as filled by that call.
	 */
	public CardsAddSoapEngineResponse cardsAdd(final Card card, final SoapEngine soapEngine)
	{
		final CardsAddSoapEngineResponse retv = new CardsAddSoapEngineResponse();

		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (!soapEngine.autoLogin(retv))
			{
				return retv;
			}
		}

		// The connection-error check comes before the status check, since a response that never
		// reached the server carries no meaningful status.
		CardsAddSoapEngineResponse cardsAddSoapEngineResponse = cardsAddPart(card, soapEngine);
		if (cardsAddSoapEngineResponse.connectionStatus == 1)
		{
			// For connection error return with connection status error immediately
			return cardsAddSoapEngineResponse;
		}
		if (cardsAddSoapEngineResponse.status == 5)
		{
			if (soapEngine.autoLogin(cardsAddSoapEngineResponse))
			{
				return cardsAddPart(card, soapEngine);
			}
		}
		return cardsAddSoapEngineResponse;
	}

	/**
	 * Besides returning the new id in retv.cardId, a successful add updates the passed Card in
	 * place, so the caller's object holds the server's id and card type afterwards.
	 */
	private CardsAddSoapEngineResponse cardsAddPart(final Card card, final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("cardAdd");

		soReq.addProperty("token", soapEngine.getSessionToken());
		// pan, exp_date and nickname are taken from the Card as they are, with no formatting here.
		soReq.addProperty("pan", card.getCardNumber());
		soReq.addProperty("exp_date", card.getExpirationDate());
		soReq.addProperty("nickname", card.getCardName());
		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsAddSoapEngineResponse retv = new CardsAddSoapEngineResponse();
		final HttpTransportSEExtended httpTransport = new HttpTransportSEExtended(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
			SoapEngine.handleHttpStatus(httpTransport, retv);
		}
		catch (final Exception exception)
		{
			SoapEngine.handleException(retv, exception);
			return retv;
		}
		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			if (retv.status == 1)
			{
				final SoapObject cardSO = (SoapObject) soRes.getProperty("card");

				retv.cardId = cardSO.getPropertyAsString("id");
				card.setCardId(retv.cardId);
				// card_type is read from the outer response, not from the card element, using the
				// safe getter.
				card.setCardType(soRes.getPropertySafelyAsString("card_type"));
			}
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			SoapEngine.handleException(retv, fault);
			return retv;
		}
		return retv;
	}

	/**
	 * The expiry is turned into MM/YY before any login, so the first attempt and the retry send
	 * the same text: month 3 and year 2027 give "03/27".
	 */
	public CardsEditSoapEngineResponse cardsEdit(final String cardId, final String name, final int expDateMonth,
			final int expDateYear, final String pan, final SoapEngine soapEngine)
	{
		final StringBuilder dateBuilder = new StringBuilder();
		if (expDateMonth < 10)
			dateBuilder.append('0');
		dateBuilder.append(expDateMonth);
		dateBuilder.append('/');
		// Only the year modulo 2000 is kept, so 2005 gives "03/5" with a single digit and 1999
		// stays "1999".
		dateBuilder.append(expDateYear % 2000);
		final String date = dateBuilder.toString();

		final CardsEditSoapEngineResponse retv = new CardsEditSoapEngineResponse();

		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (!soapEngine.autoLogin(retv))
			{
				return retv;
			}
		}

		CardsEditSoapEngineResponse cardsEditResponse = cardsEditPart(cardId, name, date, pan, soapEngine);
		if (cardsEditResponse.connectionStatus == 1)
		{
			// For connection error return with connection status error immediately
			return cardsEditResponse;
		}
		if (cardsEditResponse.status == 5)
		{
			if (soapEngine.autoLogin(cardsEditResponse))
			{
				return cardsEditPart(cardId, name, date, pan, soapEngine);
			}
		}
		return cardsEditResponse;
	}

	/**
	 * Sends one cardEdit request; only the numeric status is read back, nothing about the card
	 * itself.
	 */
	private CardsEditSoapEngineResponse cardsEditPart(final String cardId, final String name, final String expirationDate,
			final String pan, final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("cardEdit");

		soReq.addProperty("token", soapEngine.getSessionToken());
		soReq.addProperty("id", cardId);
		soReq.addProperty("nickname", name);
		soReq.addProperty("exp_date", expirationDate);
		// A null pan leaves the element out, so only the id, nickname and expiry are sent.
		if (pan != null)
			soReq.addProperty("pan", pan);
		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsEditSoapEngineResponse retv = new CardsEditSoapEngineResponse();
		// Plain transport: the HTTP status is not passed to handleHttpStatus, so only exceptions
		// and the SOAP body decide the result.
		final HttpTransportSE httpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
		}
		catch (final Exception exception)
		{
			SoapEngine.handleException(retv, exception);
			return retv;
		}
		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			SoapEngine.handleException(retv, fault);
			return retv;
		}
		return retv;
	}

	/**
	 * The same force flag and cvc2 are sent again if status 5 leads to a retry.
	 */
	public CardsFreezeMoneySoapEngineResponse freezeMoney(final String cardId, final String cvc2, final boolean force,
			final SoapEngine soapEngine)
	{
		// retv is only returned if the first autoLogin fails; otherwise the response comes from
		// freezeMoneyPart.
		final CardsFreezeMoneySoapEngineResponse retv = new CardsFreezeMoneySoapEngineResponse();

		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (!soapEngine.autoLogin(retv))
			{
				return retv;
			}
		}

		CardsFreezeMoneySoapEngineResponse cardsFreezeMoneySoapEngineResponse = freezeMoneyPart(cardId, cvc2, force,
				soapEngine);
		if (cardsFreezeMoneySoapEngineResponse.connectionStatus == 1)
		{
			// For connection error return with connection status error immediately
			return cardsFreezeMoneySoapEngineResponse;
		}
		if (cardsFreezeMoneySoapEngineResponse.status == 5)
		{
			if (soapEngine.autoLogin(cardsFreezeMoneySoapEngineResponse))
			{
				return freezeMoneyPart(cardId, cvc2, force, soapEngine);
			}
		}
		return cardsFreezeMoneySoapEngineResponse;
	}

	/**
	 * Sends one freezeMoney request with the token, cvc2, card id and the optional force flag, and
	 * reads back only the status.
	 */
	private CardsFreezeMoneySoapEngineResponse freezeMoneyPart(final String cardId, final String cvc2, final boolean force,
			final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("freezeMoney");

		soReq.addProperty("token", soapEngine.getSessionToken());
		soReq.addProperty("cvc2", cvc2);
		soReq.addProperty("id", cardId);
		// force is sent as 1 only when it is true. Otherwise the element is left out of the
		// request.
		if (force)
			soReq.addProperty("force", 1);
		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsFreezeMoneySoapEngineResponse retv = new CardsFreezeMoneySoapEngineResponse();
		// Same transport setup as cardsEditPart, without a separate HTTP status check.
		final HttpTransportSE httpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
		}
		catch (final Exception exception)
		{
			SoapEngine.handleException(retv, exception);
			return retv;
		}
		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			SoapEngine.handleException(retv, fault);
			return retv;
		}
		return retv;
	}

	/**
	 * Same login, connection-error and single-retry flow as the other card operations, for
	 * deleting one card by id.
	 */
	public CardsRemoveSoapEngineResponse cardsRemove(final String cardId, final SoapEngine soapEngine)
	{
		final CardsRemoveSoapEngineResponse retv = new CardsRemoveSoapEngineResponse();

		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (!soapEngine.autoLogin(retv))
			{
				return retv;
			}
		}

		CardsRemoveSoapEngineResponse cardsRemoveResponse = cardsRemovePart(cardId, soapEngine);
		if (cardsRemoveResponse.connectionStatus == 1)
		{
			// For connection error return with connection status error immediately
			return cardsRemoveResponse;
		}
		if (cardsRemoveResponse.status == 5)
		{
			if (soapEngine.autoLogin(cardsRemoveResponse))
			{
				return cardsRemovePart(cardId, soapEngine);
			}
		}
		return cardsRemoveResponse;
	}

	/**
	 * Sends one cardRemove request for the given id and reads back only the status.
	 */
	private CardsRemoveSoapEngineResponse cardsRemovePart(final String cardId, final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("cardRemove");

		soReq.addProperty("token", soapEngine.getSessionToken());
		soReq.addProperty("id", cardId);

		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsRemoveSoapEngineResponse retv = new CardsRemoveSoapEngineResponse();
		final HttpTransportSE httpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
		}
		catch (final Exception exception)
		{
			SoapEngine.handleException(retv, exception);
			return retv;
		}
		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			// No return here; the method ends with retv either way, holding whatever
			// handleException set.
			SoapEngine.handleException(retv, fault);
		}
		return retv;
	}

	/**
	 * pin is passed through to authorizeCardPart on both the first call and the retry.
	 */
	public CardsAuthorizeSoapEngineResponse authorizeCard(final String code, final String cardId, final String pin,
			final SoapEngine soapEngine)
	{
		// retv is only returned if the first autoLogin fails; otherwise the result of
		// authorizeCardPart is returned.
		final CardsAuthorizeSoapEngineResponse retv = new CardsAuthorizeSoapEngineResponse();

		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (!soapEngine.autoLogin(retv))
			{
				return retv;
			}
		}

		CardsAuthorizeSoapEngineResponse cardsAuthorizeSoapEngineResponse = authorizeCardPart(code, cardId, pin,
				soapEngine);
		if (cardsAuthorizeSoapEngineResponse.connectionStatus == 1)
		{
			// For connection error return with connection status error immediately
			return cardsAuthorizeSoapEngineResponse;
		}
		if (cardsAuthorizeSoapEngineResponse.status == 5)
		{
			if (soapEngine.autoLogin(cardsAuthorizeSoapEngineResponse))
			{
				return authorizeCardPart(code, cardId, pin, soapEngine);
			}
		}
		return cardsAuthorizeSoapEngineResponse;
	}

	/**
	 * The request carries only the token, the code and the card id; the status of the reply is the
	 * sole value read back.
	 */
	private CardsAuthorizeSoapEngineResponse authorizeCardPart(final String code, final String cardId,
			final String pin, final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("cardAuthorize");
		soReq.addProperty("token", soapEngine.getSessionToken());
		soReq.addProperty("code", code);
		soReq.addProperty("id", cardId);
		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsAuthorizeSoapEngineResponse retv = new CardsAuthorizeSoapEngineResponse();
		final HttpTransportSE httpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
		}
		catch (final Exception exception)
		{
			SoapEngine.handleException(retv, exception);
			return retv;
		}
		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			SoapEngine.handleException(retv, fault);
			return retv;
		}
		return retv;
	}

	/**
	 * Marks one card as the default, with the same stale-token login, connection-error return and
	 * single status-5 retry as the other operations.
	 */
	public CardsDefaultSoapEngineResponse cardsDefault(final String cardId, final SoapEngine soapEngine)
	{
		final CardsDefaultSoapEngineResponse retv = new CardsDefaultSoapEngineResponse();
		// Check if we need to log in
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis())
		{
			if (!soapEngine.autoLogin(retv))
			{
				return retv;
			}
		}

		CardsDefaultSoapEngineResponse cardsDefaultSoapEngineResponse = cardsDefaultPart(cardId, soapEngine);
		if (cardsDefaultSoapEngineResponse.connectionStatus == 1)
		{
			// For connection error return with connection status error immediately
			return cardsDefaultSoapEngineResponse;
		}
		if (cardsDefaultSoapEngineResponse.status == 5)
		{
			if (soapEngine.autoLogin(cardsDefaultSoapEngineResponse))
			{
				return cardsDefaultPart(cardId, soapEngine);
			}
		}
		return cardsDefaultSoapEngineResponse;
	}

	/**
	 * Sends one cardDefault request for the given id; the default flag itself is only visible
	 * through a later cardsList.
	 */
	private CardsDefaultSoapEngineResponse cardsDefaultPart(final String cardId, final SoapEngine soapEngine)
	{
		final SoapObject soReq = soapEngine.createSoapRequest("cardDefault");

		soReq.addProperty("token", soapEngine.getSessionToken());
		soReq.addProperty("id", cardId);

		final SoapSerializationEnvelope soEnv = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		soEnv.setOutputSoapObject(soReq);

		final CardsDefaultSoapEngineResponse retv = new CardsDefaultSoapEngineResponse();
		final HttpTransportSE httpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		try
		{
			httpTransport.call(soapEngine.getUrl(), soEnv);
		}
		catch (final Exception exception)
		{
			SoapEngine.handleException(retv, exception);
			return retv;
		}
		try
		{
			final SoapObject soRes = SoapEngine.getSoapObjectFromEnvelope(soEnv);
			// A status that is not an integer is not handled by the SoapFault catch below, so a
			// parse failure propagates out of this helper.
			retv.status = Integer.parseInt(soRes.getPropertyAsString("status"));
			retv.connectionStatus = 0;
		}
		catch (final SoapFault fault)
		{
			SoapEngine.handleException(retv, fault);
			return retv;
		}
		return retv;
	}
}
